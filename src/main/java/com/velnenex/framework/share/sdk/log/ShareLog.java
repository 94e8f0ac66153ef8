/*
 * Sends share messages to Logger.d under the fixed tag "Share".
 */
package com.velnenex.framework.share.sdk.log;

import com.velnenex.sdk.core.Logger;

/**
 * Log of the share code.
 */
public class ShareLog {
    private static final String TAG = "Share";

    public static void log(String message) {
        Logger.d(TAG, message);
    }
}
