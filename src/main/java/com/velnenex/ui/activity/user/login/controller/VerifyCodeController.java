package com.velnenex.ui.activity.user.login.controller;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.velnenex.account.http.manager.AccountHttpManager;
import com.velnenex.account.http.manager.AccountManager;
import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.ui.activity.user.controller.NicknameController;
import com.velnenex.ui.activity.user.controller.UserController;
import com.velnenex.ui.activity.user.login.event.LoginEvent;
import com.velnenex.ui.activity.user.task.SimpleLoginCallback;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * Requests login SMS codes, and finishes a login: handleLoginResult stores the user of a login
 * answer, startVerify then announces the login with a LoginEvent.
 */
public class VerifyCodeController {
    private static VerifyCodeController instance;
    /** The phone the last code was asked for. */
    public String phone;
    private JSONObject loginData;

    public static synchronized VerifyCodeController getInstance() {
        if (instance == null) {
            instance = new VerifyCodeController();
        }
        return instance;
    }

    /**
     * Asks the server to send a code to the phone. The callback gets onSuccess(seconds until a
     * new code may be asked) or onFailure(message), on the main thread.
     */
    public void requestVerifyCode(Activity activity, final String phone, final String countryCode,
                                  final String type, final SimpleLoginCallback callback) {
        this.phone = phone;
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... voids) {
                return AccountManager.getInstance().loginWithVerifyCode(phone, countryCode, type);
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                if (AccountHttpManager.isSuccess(result)) {
                    int time = 60;
                    try {
                        time = new JSONObject(AccountHttpManager.getData(result)).optInt("time", 60);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(time);
                } else {
                    String msg = AccountHttpManager.getErrorMsg(result);
                    callback.onFailure(msg == null || msg.length() == 0 ? "验证码发送失败" : msg);
                }
            }
        }.execute();
    }

    /** result: a login answer (whole body or its "data"); its user is stored. */
    public void handleLoginResult(boolean useSecure, boolean isRegister, Context context, String result) {
        loginData = null;
        try {
            JSONObject json = new JSONObject(result);
            JSONObject data = json.optJSONObject("data");
            loginData = data != null ? data : json;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        UserController.getInstance().saveUserInfo(loginData, context);
        if (isRegister) {
            UserPrefs.getInstance(context).setFromRegister(true);
        }
    }

    /** Announces the login stored by handleLoginResult (or its failure). */
    public void startVerify(Context context, int loginType, int registerType) {
        boolean success = loginData != null && NicknameController.getInstance().isLoggedIn(context);
        LoginEvent event = new LoginEvent(success, loginData);
        loginData = null;
        EventBus.getDefault().post(event);
    }
}
