/*
 * A lazily built singleton that answers user questions from UserPrefs and AccountConfig and builds
 * the Base64 regsign value. Every reader resolves its context through ctx, so a null Context works
 * once init has run or AppContextHolder can supply one. loginType and registerType live only in
 * this instance's memory, and their getters ignore the Context argument.
 */
package com.velnenex.ui.activity.user.controller;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.velnenex.account.prefs.AccountConfig;
import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.sdk.core.ActivityStack;

/**
 * The signed-in user as the app sees it: id, login state, nickname, and the login / register
 * type of the screen in use.
 */
public class NicknameController {
    private static NicknameController instance;
    /**
     * Filled by init, or lazily by ctx from AppContextHolder.
     */
    private Context context;
    private int loginType;
    private int registerType;

    public static synchronized NicknameController getInstance() {
        if (instance == null) {
            instance = new NicknameController();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A passed context always wins, converted to its application context; only null falls back to
     * the cached one.
     */
    private Context ctx(Context c) {
        if (c != null) return c.getApplicationContext();
        if (context == null) context = AppContextHolder.getContext();
        return context;
    }

    public int getUserId(Context c) {
        return UserPrefs.getInstance(ctx(c)).getUserId();
    }

    /** Logged in: a user id and its token are stored. */
    public boolean isLoggedIn(Context c) {
        Context app = ctx(c);
        // Both are needed: a positive id with no token counts as logged out.
        return getUserId(app) > 0 && AccountConfig.getInstance(app).getUserIdToken().length() > 0;
    }

    public boolean isLoggedIn() {
        return isLoggedIn(null);
    }

    public boolean isLogin(Context c) {
        return isLoggedIn(c);
    }

    /** A virtual (not registered) user exists whose records the new account should take over. */
    public boolean needChangeId(Context c) {
        UserPrefs prefs = UserPrefs.getInstance(ctx(c));
        // True only while no real id is stored but a virtual id is, e.g. userId 0 with virtual id
        // 5.
        return prefs.getUserId() == 0 && prefs.getUserIdVirtual() > 0;
    }

    public int getLoginType(Context c) {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getRegisterType(Context c) {
        return registerType;
    }

    public void setRegisterType(int registerType) {
        this.registerType = registerType;
    }

    /** The user turned on account protection. */
    public boolean isSecure(Context c) {
        return UserPrefs.getInstance(ctx(c)).isUserOpenAccountSafe();
    }

    public boolean checkSecureMode(Context c) {
        return isSecure(c);
    }

    /** The "regsign" value for a retry at the given server time. */
    public String formatRetryTime(Context c, long time) {
        return buildTokenParam(c, time);
    }

    /** The "regsign" header: device, client version, time and the virtual user token, Base64. */
    public String buildTokenParam(Context c, long time) {
        Context app = ctx(c);
        // The device id opens the text with no key, and the named parts follow it. At time 1000
        // the text reads: the device id, then "&client_version=", the version, "&time=1000&token="
        // and the virtual token.
        String value = ActivityStack.getDeviceId(app) + "&client_version=" + versionName(app)
                + "&time=" + time + "&token=" + AccountConfig.getInstance(app).getUserIdVirtualToken();
        // NO_WRAP keeps the Base64 on one line, as a header value needs.
        return Base64.encodeToString(value.getBytes(), Base64.NO_WRAP);
    }

    private static String versionName(Context c) {
        try {
            // A lookup failure gives an empty version instead of throwing.
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public String getNickname(Context c) {
        return UserPrefs.getInstance(ctx(c)).getMyName();
    }

    public void updateLocalNickname(Activity activity, String nickname) {
        UserPrefs prefs = UserPrefs.getInstance(activity.getApplicationContext());
        prefs.setMyName(nickname);
        // The same nickname goes to both stored names, so they stay equal.
        prefs.setCircleNickName(nickname);
    }

    /** 1 for a registered user, 0 otherwise. */
    public int getUserType(Context c) {
        return isLoggedIn(c) ? 1 : 0;
    }

    public int getScreenWidth(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // widthPixels follows the current orientation, so it swaps with heightPixels on rotation.
        return dm.widthPixels;
    }

    public int getScreenHeight(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
