/*
 * One method that passes the Activity instance itself, so the listener can act on that screen.
 */
package com.velnenex.ui;

import android.app.Activity;

/** Told when a screen has done its work. */
public interface ActivityCallback {
    void onCallback(Activity activity);
}
