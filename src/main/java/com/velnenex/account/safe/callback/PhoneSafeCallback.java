/*
 * Handles a login answer that passed the safety check: hands the data to VerifyCodeController,
 * records the login type and main account, then starts verification.
 */
package com.velnenex.account.safe.callback;

import android.content.Context;

import com.velnenex.account.prefs.AccountConfig;
import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.ui.activity.user.login.controller.VerifyCodeController;

/** Stores the logged-in user of a phone login answer, with its login type, and announces the login. */
public class PhoneSafeCallback implements SafeCallback {
    protected final boolean useSecure;
    protected final int loginType;
    protected final int registerType;

    public PhoneSafeCallback(boolean useSecure, int loginType, int registerType) {
        this.useSecure = useSecure;
        this.loginType = loginType;
        this.registerType = registerType;
    }

    @Override
    public void onResult(String data) {
        Context context = AppContextHolder.getContext();
        VerifyCodeController controller = VerifyCodeController.getInstance();
        // The answer is handled first, both prefs are written next, and startVerify runs last,
        // after the login type and main account are set.
        controller.handleLoginResult(useSecure, false, context, data);
        UserPrefs.getInstance(context).setUserLoginType(platform());
        AccountConfig.getInstance(context).setMainAccount(platform());
        controller.startVerify(context, loginType, registerType);
    }

    /** The login type recorded for this login: a phone (SMS or password) login. */
    protected String platform() {
        // Subclasses override this; onResult writes its value to both UserPrefs and AccountConfig.
        return "phone";
    }
}
