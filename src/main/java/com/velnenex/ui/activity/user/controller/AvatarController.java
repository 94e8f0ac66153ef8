/*
 * A lazily built singleton that turns the stored avatar settings into one string.
 */
package com.velnenex.ui.activity.user.controller;

import android.content.Context;

import com.velnenex.account.prefs.UserPrefs;

/** The user's avatar: the uploaded picture, else the default one. */
public class AvatarController {
    private static AvatarController instance;

    public static synchronized AvatarController getInstance() {
        if (instance == null) {
            instance = new AvatarController();
        }
        return instance;
    }

    /** URL of the user's picture, or the "res:" name of the default avatar. */
    public String getDefaultAvatar(Context context) {
        UserPrefs prefs = UserPrefs.getInstance(context);
        // An uploaded picture takes priority over any default id.
        if (prefs.hasHeadPic()) return prefs.getHeadPic();
        int res = prefs.getDefaultAvatar();
        // A stored id of 5 gives "res:5"; zero or below gives "", so callers must handle an empty
        // result.
        return res > 0 ? "res:" + res : "";
    }
}
