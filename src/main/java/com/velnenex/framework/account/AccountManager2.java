/*
 * A single shared instance that reads the signed-in user id from UserPrefs through the globally
 * held application context.
 */
package com.velnenex.framework.account;

import android.content.Context;

import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.framework.app.AppContextHolder;

/**
 * The signed-in user id as the framework reads it (0 when nobody is signed in).
 */
public class AccountManager2 {

    private static final AccountManager2 instance = new AccountManager2();

    public static AccountManager2 getInstance() {
        return instance;
    }

    public long getUserId() {
        Context context = AppContextHolder.getContext();
        // Before AppContextHolder is set, the id is 0, the same as when nobody is signed in.
        if (context == null) {
            return 0;
        }
        return UserPrefs.getInstance(context).getUserId();
    }
}
