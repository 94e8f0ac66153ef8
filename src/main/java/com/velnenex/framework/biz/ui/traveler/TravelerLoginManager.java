/*
 * A single shared instance that stores the config, publishes its login name to UnionAccountSdk,
 * and signs in with the union account when one is found. init must run first for autoLogin to
 * start the app's union login; without it only the callback is told. Door commands reach it
 * through handleUnionLogin and handleLastLoginPopup.
 */
package com.velnenex.framework.biz.ui.traveler;

import android.content.Context;

import com.velnenex.stubs.social.UnionAccountSdk;

/**
 * Union login across the maker's apps. The shared account store of those apps is represented by
 * UnionAccountSdk; without a union account nothing is signed in.
 */
public class TravelerLoginManager {
    private static final TravelerLoginManager INSTANCE = new TravelerLoginManager();
    private Context context;
    private TravelerConfig config;

    public static TravelerLoginManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Only the application context is kept, so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public void setConfig(TravelerConfig config) {
        this.config = config;
        // Setting a null config publishes null.
        UnionAccountSdk.publish(config == null ? null : config.getLoginName());
    }

    public TravelerConfig getConfig() {
        return config;
    }

    /**
     * Signs in with the union account if one exists: its traveler code goes to the app's union
     * login (UnionLoginController.startUnionLogin); reports onFail("") when there is none.
     */
    public void autoLogin(TravelerCallback callback) {
        String uid = UnionAccountSdk.findUnionAccount();
        // Without init the login is not started, yet the callback below still reports success for
        // a found uid.
        if (uid != null && context != null) {
            com.velnenex.ui.activity.user.login.controller.UnionLoginController.getInstance().startUnionLogin(context, uid, 0, 0);
        }
        if (callback == null) {
            return;
        }
        if (uid != null) {
            callback.onSuccess(uid);
        } else {
            callback.onFail("");
        }
    }

    /** Door command "union_login": try the union account when the user is not leaving. */
    public void handleUnionLogin(Context context, boolean isLeave) {
        // Runs only when the user is staying and not yet signed in, and passes no callback, so the
        // outcome is not reported.
        if (!isLeave && !com.velnenex.ui.activity.user.controller.NicknameController.getInstance().isLoggedIn(context)) {
            autoLogin(null);
        }
    }

    /** Door command "last_login_popup": there is no last union login to show without an account. */
    public void handleLastLoginPopup(Context context, boolean isLeave) {
    }

    /** The union login answers at once, so there is nothing in flight to stop. */
    public void cancel() {
    }
}
