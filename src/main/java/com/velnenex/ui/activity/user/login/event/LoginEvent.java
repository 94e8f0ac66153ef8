/*
 * Carries the outcome of a login to EventBus subscribers. It is built either from a raw HttpResult
 * or from a success flag and already parsed data, and that data feeds both LoginModel and
 * UserInfo.
 */
package com.velnenex.ui.activity.user.login.event;

import com.velnenex.account.http.manager.AccountHttpManager;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.ui.activity.user.login.model.LoginModel;
import com.velnenex.ui.activity.user.login.model.UserInfo;

import org.json.JSONObject;

/** Posted on EventBus when a login (or registration) has finished. */
public class LoginEvent {
    public boolean success;
    public LoginModel model;
    public UserInfo userInfo;

    public LoginEvent(HttpResult result) {
        // A data text that is null, empty or not JSON becomes null, so model holds null data and
        // userInfo falls back to an empty object.
        this(AccountHttpManager.isSuccess(result), parse(AccountHttpManager.getData(result)));
    }

    public LoginEvent(boolean success, JSONObject data) {
        this.success = success;
        this.model = new LoginModel(data);
        this.userInfo = new UserInfo(data);
    }

    public boolean isSuccess() {
        return success;
    }

    private static JSONObject parse(String data) {
        try {
            return data == null || data.length() == 0 ? null : new JSONObject(data);
        } catch (Exception e) {
            return null;
        }
    }
}
