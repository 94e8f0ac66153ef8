/*
 * Binds one login or register screen to the login flow. It registers on EventBus when constructed,
 * and onDestroy must be called to unregister it. setLoginMode and setType write their values into
 * NicknameController for the tasks to read. When a successful LoginEvent arrives, it reports
 * RESULT_OK with the user id to the callback once and then finishes the activity. buildLoginInfo
 * is a static helper that turns a third-party Token into the JSON and sign code sent with that
 * login.
 */
package com.velnenex.ui.activity.user.login.controller;

import android.app.Activity;
import android.content.Context;

import com.velnenex.app.common.model.ActivityCallback;
import com.velnenex.account.http.manager.AccountManager;
import com.velnenex.ui.activity.user.controller.NicknameController;
import com.velnenex.ui.activity.user.login.event.LoginEvent;
import com.velnenex.ui.activity.user.login.model.LoginInfo;
import com.velnenex.ui.activity.user.login.model.Token;

import org.json.JSONObject;

import java.util.HashMap;

import de.greenrobot.event.EventBus;

/**
 * Joins a login or register screen to the login flow: sets the login / register type the tasks
 * read, and when a LoginEvent reports success it tells the caller's ActivityCallback and closes
 * the screen.
 */
public class LoginController {
    private final Activity activity;
    private ActivityCallback callback;

    public LoginController(Activity activity) {
        this.activity = activity;
        // Every constructed instance receives LoginEvents until onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    public void setCallback(ActivityCallback callback) {
        this.callback = callback;
    }

    public void setLoginMode(int mode) {
        NicknameController.getInstance().setLoginType(mode);
    }

    public void setType(int type) {
        NicknameController.getInstance().setRegisterType(type);
    }

    public void onResume() {
    }

    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(LoginEvent event) {
        // Failed or null events are ignored, and the screen stays open.
        if (event == null || !event.success) return;
        if (callback != null) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("user_id", NicknameController.getInstance().getUserId(activity));
            callback.onResult(Activity.RESULT_OK, data);
            // Clearing the callback means a second success event finishes the activity without
            // calling back again.
            callback = null;
        }
        activity.finish();
    }

    /** The raw token JSON (sent as "rawData") and the sign code of a third-party token. */
    public static LoginInfo buildLoginInfo(Context context, Token token) {
        LoginInfo info = new LoginInfo();
        JSONObject raw = new JSONObject();
        try {
            raw.put("uid", token.uid);
            raw.put("access_token", token.token);
            raw.put("name", token.name);
            raw.put("gender", token.gender);
            raw.put("unionid", token.unionid);
        } catch (Exception e) {
            // If a put fails, raw keeps the fields added before the failure.
            e.printStackTrace();
        }
        info.signKey = raw.toString();
        // The sign code is computed over uid followed by token as one string; a null uid or token
        // becomes the text null inside it.
        info.key = AccountManager.buildSignCode(token.uid + token.token);
        return info;
    }
}
