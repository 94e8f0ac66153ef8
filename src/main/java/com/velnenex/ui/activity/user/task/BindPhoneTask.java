/*
 * Runs one of two phone requests, chosen by phoneMode: a password reset with the verify code, or a
 * phone-binding request. Callers must set the public fields before execute, because doRequest
 * ignores its arguments. On success both flows store the phone and its nation code. The reset flow
 * then saves the returned authentication token and user info and posts UserStatusEvent(11). The
 * bind flow instead starts a binding check that posts RefreshEvent, toasts, and posts
 * UserStatusEvent(10). An auth error posts AuthFailEvent.
 */
package com.velnenex.ui.activity.user.task;

import android.app.Activity;
import android.content.Context;

import com.velnenex.account.http.manager.AccountHttpManager;
import com.velnenex.account.http.manager.AccountManager;
import com.velnenex.account.prefs.AccountConfig;
import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.framework.ui.common.ActionCallback;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.framework.ui.widgets.dialog.LoadingDialog;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.sdk.core.StringUtil;
import com.velnenex.ui.activity.my.binding.BindingHelper;
import com.velnenex.ui.activity.user.controller.UserController;
import com.velnenex.ui.activity.user.login.controller.DialogCancelListener;
import com.velnenex.ui.event.AuthFailEvent;
import com.velnenex.ui.event.RefreshEvent;
import com.velnenex.ui.event.UserStatusEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneTask extends BaseUserTask {
    public BindPhoneTask(Activity activity) {
        super(activity);
        accountStore = UserPrefs.getInstance(activity);
        tokenStore = AccountConfig.getInstance(activity);
    }
    UserPrefs accountStore;
    private AccountConfig tokenStore;
    public String password;
    public String verifyCode;
    public String extra;
    public String phone;
    /**
     * Used as the nation code: it is sent as codeType and later stored as the binding nation code.
     */
    public int codeType;
    public boolean enabled;
    public boolean phoneMode;
    public int gender;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        LoadingDialog.show(activity, "正在绑定手机~",new DialogCancelListener());
    }

    @Override
    protected HttpResult doRequest(String... strings) {
        AccountManager accountManager = AccountManager.getInstance();

        HttpResult httpResult = null;
        // The reset call sends an empty string as its fourth argument and passes extra through
        // unchanged.
        if (phoneMode) {    // 忘记密碼
            httpResult = accountManager.resetPassword(activity, phone, codeType,"", verifyCode,extra, password);
        }else {
            // A true flag is sent as 1 and a false one as -1; 0 is never sent.
            int enableInt = enabled ? 1 : -1;
            httpResult = accountManager.fetchPhoneBindingCode(activity, phone, verifyCode, password, gender, codeType, enableInt);
        }
        return httpResult;
    }

    @Override
    protected void handleResult(HttpResult httpResult) {
        // Runs first, so the loading dialog is gone before any toast or event below.
        super.handleResult(httpResult);
        if(AccountHttpManager.isSuccess(httpResult)){
            // 需要将手机号保存
            try {
                // Phone and nation code are stored before the mode branch, so both flows save
                // them, and they stay saved if the JSON parsing below fails.
                tokenStore.setPhoneBinding(phone);
                tokenStore.setPhoneBindingNationCode(codeType+"");

                if (phoneMode) {
                    final Context appContext = context.getApplicationContext();
                    String data = AccountHttpManager.getData(httpResult);
                    // An empty data body skips saving the token and posting the event, yet the
                    // request still counts as a success.
                    if (!StringUtil.isEmpty(data)) {
                        JSONObject jsonObject = new JSONObject(data);
                        // A missing authentication_token key yields an empty string, and that
                        // value is still stored.
                        String token = jsonObject.optString("authentication_token");
                        AccountConfig.getInstance(appContext).setUserIdToken(token);
                        UserController.getInstance().saveUserInfo(jsonObject, appContext);
                        EventBus.getDefault().post(new UserStatusEvent(11));
                    }
                }else {

                    // Both calls get the application context; the callback posts RefreshEvent
                    // whenever the check fires it, separately from the toast and event below.
                    BindingHelper.getInstance(activity.getApplicationContext()).checkBinding(activity.getApplicationContext(), new ActionCallback() {
                        @Override
                        public void onAction() {
                            EventBus.getDefault().post(new RefreshEvent());
                        }
                    });

                    ToastUtil.showToast(context,"绑定成功!");
                    EventBus.getDefault().post(new UserStatusEvent(10));
                }
            } catch (JSONException e) {
                // A malformed data body is only logged; the phone fields saved above stay in
                // place.
                e.printStackTrace();
            }
        }else if(AccountHttpManager.isAuthError(httpResult)){
            EventBus.getDefault().post(new AuthFailEvent());
        }



    }
}
