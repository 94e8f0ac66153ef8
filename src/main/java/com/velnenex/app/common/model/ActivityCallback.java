/*
 * Both methods do nothing by default, so subclasses override only what they need.
 */
package com.velnenex.app.common.model;

import java.util.HashMap;

/**
 * Told how a screen opened for a result ended.
 */
public abstract class ActivityCallback {
    public void onResult(int resultCode, HashMap data) {
    }

    public void onCancel() {
    }
}
