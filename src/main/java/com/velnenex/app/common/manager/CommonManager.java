/*
 * Answers app-wide questions from one shared instance: the user id and virtual token come from the
 * account prefs, and the image settings from the common_config preferences.
 */
package com.velnenex.app.common.manager;

import android.content.Context;

import com.velnenex.account.prefs.AccountConfig;
import com.velnenex.account.prefs.UserPrefs;

/**
 * App-wide facts: the signed-in user and the image settings (kept in "common_config").
 */
public class CommonManager implements CommonConfig {
    private static final CommonManager INSTANCE = new CommonManager();
    private static final String PREFS = "common_config";

    private Context context;

    public static CommonManager getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        // Keeps only the application context; null stays null.
        this.context = context == null ? null : context.getApplicationContext();
    }

    /** 0 when nobody is signed in. */
    public int getUserId(Context ctx) {
        // A null context gives 0 without reading the prefs.
        return ctx == null ? 0 : UserPrefs.getInstance(ctx).getUserId();
    }

    public String getUserVirtualToken(Context ctx) {
        return ctx == null ? null : AccountConfig.getInstance(ctx).getUserIdVirtualToken();
    }

    @Override
    public boolean isThumbMode(Context ctx) {
        // Defaults apply until a value is stored: thumbnails off and quality 80. A null context
        // throws here, unlike in the user getters.
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("thumb_mode", false);
    }

    @Override
    public int getPictureQuality(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("picture_quality", 80);
    }
}
