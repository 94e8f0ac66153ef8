/*
 * Reads the boolean extra that marks a page opened from a web view; a null intent and an absent
 * extra both read as false.
 */
package com.velnenex.framework.ui.util;

import android.content.Intent;

/**
 * Intent flags shared between screens.
 */
public class IntentUtil {
    /** Set by pages opened from a web view. */
    public static final String KEY_FROM_WEBVIEW = "fromWebView";

    public static boolean isFromWebView(Intent intent) {
        return intent != null && intent.getBooleanExtra(KEY_FROM_WEBVIEW, false);
    }
}
