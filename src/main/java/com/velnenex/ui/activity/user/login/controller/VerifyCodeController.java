/*
 * Drives the SMS code step and the end of a login through state shared on one singleton.
 * requestVerifyCode remembers the phone and asks for a code in the background. handleLoginResult
 * parses a login answer, stores its user and keeps the data in loginData. startVerify then
 * combines loginData with the logged-in check into a LoginEvent and clears loginData, so each
 * stored answer is announced once. For a union login, setLoginParams must come before startLogin,
 * which reads the traveler code and register flag it saved.
 */
package com.velnenex.ui.activity.user.login.controller;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.velnenex.account.http.manager.AccountHttpManager;
import com.velnenex.account.http.manager.AccountManager;
import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.period.base.e.ApiEndpoint;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.sdk.common.http.JsonRequestBody;
import com.velnenex.ui.activity.user.controller.NicknameController;
import com.velnenex.ui.activity.user.controller.UserController;
import com.velnenex.ui.activity.user.login.event.LoginEvent;
import com.velnenex.ui.activity.user.task.SimpleLoginCallback;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * Requests login SMS codes, and finishes a login: handleLoginResult stores the user of a login
 * answer, startVerify then announces the login with a LoginEvent. setLoginParams / startLogin do
 * the same for a union login's traveler code.
 */
public class VerifyCodeController {
    private static VerifyCodeController instance;
    /** The phone the last code was asked for. */
    public String phone;
    /**
     * Set by handleLoginResult and consumed by startVerify; null means there is no stored answer,
     * which makes the next event a failure.
     */
    private JSONObject loginData;
    private String travelerCode;
    private boolean isRegister;

    /**
     * There is one shared instance, so loginData and travelerCode are shared by every caller.
     */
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
        // Set before the request, so it holds this phone even if sending fails.
        this.phone = phone;
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... voids) {
                return AccountManager.getInstance().loginWithVerifyCode(phone, countryCode, type);
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                if (AccountHttpManager.isSuccess(result)) {
                    // 60 seconds is the wait when the answer has no time field or its data is not
                    // JSON.
                    int time = 60;
                    try {
                        time = new JSONObject(AccountHttpManager.getData(result)).optInt("time", 60);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(time);
                } else {
                    String msg = AccountHttpManager.getErrorMsg(result);
                    // An empty or missing server message is replaced by a fixed text, so the
                    // callback always gets a message.
                    callback.onFailure(msg == null || msg.length() == 0 ? "验证码发送失败" : msg);
                }
            }
        }.execute();
    }

    /** result: a login answer (whole body or its "data"); its user is stored. */
    public void handleLoginResult(boolean useSecure, boolean isRegister, Context context, String result) {
        // Cleared first so that a parse failure leaves no earlier answer for startVerify to
        // announce.
        loginData = null;
        try {
            JSONObject json = new JSONObject(result);
            JSONObject data = json.optJSONObject("data");
            // Accepts either the whole body or only its data; for example, {"data":{"id":5}} and
            // {"id":5} both store user 5.
            loginData = data != null ? data : json;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        UserController.getInstance().saveUserInfo(loginData, context);
        // The register flag is only set to true here and is never reset in this method.
        if (isRegister) {
            UserPrefs.getInstance(context).setFromRegister(true);
        }
    }

    /** Union login: keeps the traveler code a sibling app handed over, for startLogin. */
    public void setLoginParams(boolean useSecure, boolean isRegister, Context context, String travelerCode) {
        this.travelerCode = travelerCode;
        this.isRegister = isRegister;
    }

    /** Union login: signs in with the traveler code (a login, platform "traveler"), stores the user, announces it. */
    public void startLogin(final Context context, final int loginType, final int registerType) {
        // Copied at start so that a later setLoginParams does not change this request.
        final String code = travelerCode;
        final boolean register = isRegister;
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... voids) {
                try {
                    // The body is {"platform":"traveler","account":code}, and the same text goes
                    // into both the request body and buildParamRequest.
                    String body = new JSONObject().put("platform", "traveler").put("account", code).toString();
                    AccountManager manager = AccountManager.getInstance();
                    return manager.request(ApiEndpoint.LOGIN.getUrl(), ApiEndpoint.LOGIN.getMethod(),
                            new JsonRequestBody(body, null), manager.buildParamRequest(context, body, false));
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                // Only an answer that passes isLoginSuccess is stored. startVerify runs either
                // way, so a failure still posts a LoginEvent with success false.
                if (AccountHttpManager.isLoginSuccess(result)) {
                    handleLoginResult(true, register, context, AccountHttpManager.getData(result));
                }
                startVerify(context, loginType, registerType);
            }
        }.execute();
    }

    /** Announces the login stored by handleLoginResult (or its failure). */
    public void startVerify(Context context, int loginType, int registerType) {
        // Success needs both a stored answer and NicknameController's logged-in check; if either
        // is missing, success is false.
        boolean success = loginData != null && NicknameController.getInstance().isLoggedIn(context);
        LoginEvent event = new LoginEvent(success, loginData);
        // Cleared before posting so the same answer is never announced twice.
        loginData = null;
        EventBus.getDefault().post(event);
    }
}
