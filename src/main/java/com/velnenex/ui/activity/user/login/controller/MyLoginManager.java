/*
 * Wraps AccountManager's login calls. When an answer succeeds, it stores the user through
 * UserController and records the login type both as the user's login type and as the main account.
 * The phone calls always use country code 86, and each call runs on the caller's thread.
 */
package com.velnenex.ui.activity.user.login.controller;

import android.content.Context;

import com.velnenex.account.http.manager.AccountHttpManager;
import com.velnenex.account.http.manager.AccountManager;
import com.velnenex.account.prefs.AccountConfig;
import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.ui.activity.user.controller.UserController;
import com.velnenex.ui.activity.user.login.model.Token;

import org.json.JSONObject;

/** The server calls of ThirdPartyLoginController; a successful login stores its user. */
public class MyLoginManager {

    public HttpResult requestPhoneCode(String phone) {
        return AccountManager.getInstance().loginWithVerifyCode(phone, "86", AccountManager.VERIFY_CODE_LOGIN);
    }

    public HttpResult loginWithSmsCode(String phone, String code) {
        Context context = AppContextHolder.getContext();
        HttpResult result = AccountManager.getInstance().loginWithSmsCode(context, phone, "86", code);
        // The phone path records the type phone; saveLogin does nothing when the answer failed.
        saveLogin(context, result, "phone");
        return result;
    }

    public HttpResult thirdPartyLogin(Context context, String regsign, Token token, String sign) {
        HttpResult result = AccountManager.getInstance().thirdPartyLogin(context, regsign, token, sign);
        // The token is saved only after the user has been stored, so its key is built afterwards.
        if (saveLogin(context, result, Token.getPlatform(token.type))) {
            token.save(context);
        }
        return result;
    }

    private boolean saveLogin(Context context, HttpResult result, String loginType) {
        // Returns false on a failed answer or on a data text that is not JSON; the caller receives
        // the answer either way.
        if (!AccountHttpManager.isSuccess(result)) return false;
        try {
            UserController.getInstance().saveUserInfo(new JSONObject(AccountHttpManager.getData(result)), context);
            UserPrefs.getInstance(context).setUserLoginType(loginType);
            AccountConfig.getInstance(context).setMainAccount(loginType);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
