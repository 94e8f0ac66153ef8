/*
 * Opens a private SharedPreferences file named "share_auth_" plus the app key, so each app key
 * gets its own file; subclasses use it through prefs.
 */
package com.velnenex.framework.share.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of one platform app key (stored sign-in data).
 */
public class AuthPrefs {
    protected SharedPreferences prefs;

    public AuthPrefs(Context context, String appKey) {
        prefs = context.getSharedPreferences("share_auth_" + appKey, Context.MODE_PRIVATE);
    }
}
