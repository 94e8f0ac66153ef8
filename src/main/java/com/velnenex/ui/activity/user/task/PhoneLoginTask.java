/*
 * Logs in with an SMS verify code. Every result, success or not, first marks the stored prefs as a
 * SIM login. SafeController receives the account and the code. If SafeController does not take
 * over, success hands the data to PhoneSafeCallback and reports null. Failure toasts the error,
 * reports a null String, and posts AuthFailEvent on an auth error.
 */
package com.velnenex.ui.activity.user.task;

import android.app.Activity;

import com.velnenex.account.http.manager.AccountHttpManager;
import com.velnenex.account.http.manager.AccountManager;
import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.account.safe.callback.PhoneSafeCallback;
import com.velnenex.account.safe.callback.SafeCallback;
import com.velnenex.account.safe.bean.SafeRequest;
import com.velnenex.account.safe.control.SafeController;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.framework.ui.widgets.dialog.LoadingDialog;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.sdk.core.NetworkInfo;
import com.velnenex.ui.activity.user.login.controller.DialogCancelListener;
import com.velnenex.ui.event.AuthFailEvent;

import de.greenrobot.event.EventBus;

/**
 * 手机验证码登录
 */
public class PhoneLoginTask extends BaseUserTask {

    private String account;
    private String password;
    private String code;

    public PhoneLoginTask(Activity activity) {
        super(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        LoadingDialog.show(activity, "正在登录",new DialogCancelListener());
    }

    @Override
    protected HttpResult doRequest(String... strings) {
        super.doRequest(strings);
        HttpResult result;
        if(!NetworkInfo.isNetworkAvailable(context)){
            result = null;
            ToastUtil.showToast(context,"网络连接失败，请检查网络设置");
        }else{
            // strings must hold at least three entries: account, nation code (kept in password),
            // verify code, in that order.
            account = strings[0];
            password = strings[1];
            code = strings[2];
            AccountManager accountManager = AccountManager.getInstance();
            // The call takes its arguments in a different order from the fields: account, code,
            // then the nation code held in password.
            result = accountManager.loginByVerifyCode(activity, account, code, password);
        }

        return result;
    }

    @Override
    protected void handleResult(HttpResult httpResult) {
        super.handleResult(httpResult);
        // This is set even when the login failed or when no network produced a null result.
        UserPrefs.getInstance(activity.getApplicationContext()).setSimLogin(true);
        PhoneSafeCallback callback = new PhoneSafeCallback(useSecure, loginType, registerType);
        // Only the verify code is attached; unlike CodeLoginTask, no secret is set on the request.
        SafeRequest request = new SafeRequest(account,"phone", callback);
        request.setVerifyCode(code);
        SafeController safeController = SafeController.getInstance();
        final boolean waitSafe = safeController.verify(activity.getApplicationContext(), request, httpResult);

        if(!waitSafe) {

            if (AccountManager.isLoginSuccess(httpResult)) {
                String data = AccountHttpManager.getData(httpResult);
                submitTo(data, callback);
            } else {
                // This branch also receives the null result from the no-network path.
                final String errorMsg = AccountHttpManager.getErrorMsg(httpResult);
                ToastUtil.showToast(context,errorMsg);
                // The handler is told before any AuthFailEvent is posted.
                resultHandler.onResult((String)null);
                //token失效
                if(AccountHttpManager.isAuthError(httpResult)){
                    EventBus.getDefault().post(new AuthFailEvent());
                }
            }
        }
    }

    private void submitTo(final String token, SafeCallback callback){

        // The safe callback receives the data before the result handler is notified with null.
        callback.onResult(token);
        resultHandler.onResult((Object)null);
    }


}
