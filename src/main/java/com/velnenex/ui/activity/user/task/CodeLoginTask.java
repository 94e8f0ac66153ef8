/*
 * Logs in with a phone, a password and a verify code, passed to execute in that order. With no
 * network, doRequest returns null without sending a request. The response goes through
 * SafeController. If SafeController does not take over, a successful login hands the data to a
 * PhoneSafeCallback and reports null. Any other result toasts the server error (only when a
 * response exists) and reports a null String.
 */
package com.velnenex.ui.activity.user.task;

import android.app.Activity;

import com.velnenex.account.http.manager.AccountHttpManager;
import com.velnenex.account.http.manager.AccountManager;
import com.velnenex.account.safe.callback.PhoneSafeCallback;
import com.velnenex.account.safe.callback.SafeCallback;
import com.velnenex.account.safe.bean.SafeRequest;
import com.velnenex.account.safe.control.SafeController;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.framework.ui.widgets.dialog.LoadingDialog;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.sdk.core.NetworkInfo;
import com.velnenex.ui.activity.user.login.controller.DialogCancelListener;

/**
 * 手机号、密码和验证码登录
 */
public class CodeLoginTask extends BaseUserTask {

    private String phone;
    private String password;
    private String code;

    public CodeLoginTask(Activity activity) {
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
        // Checked before the arguments are read, so on this path phone, password and code stay
        // null and the safe request below is built from nulls.
        if(!NetworkInfo.isNetworkAvailable(context)){
            result = null;
            ToastUtil.showToast(context, "网络连接失败，请检查网络设置");
        }else{
            // At least three strings are required; fewer throw ArrayIndexOutOfBoundsException.
            phone = strings[0];
            password = strings[1];
            code = strings[2];

            AccountManager accountManager = AccountManager.getInstance();

            result = accountManager.loginWithNationCode(useSecure, activity, phone, password, code);
        }

        return result;
    }

    @Override
    protected void handleResult(HttpResult httpResult) {
        super.handleResult(httpResult);
        PhoneSafeCallback callback = new PhoneSafeCallback(useSecure, loginType, registerType);
        // The phone is the account, with "phone" as the platform; the password becomes the secret
        // and the code the verify code.
        SafeRequest request = new SafeRequest(phone,"phone", callback);
        request.setSecret(password);
        request.setVerifyCode(code);
        SafeController safeController = SafeController.getInstance();
        final boolean waitSafe = safeController.verify(activity.getApplicationContext(), request, httpResult);
        if(!waitSafe) {
            if (AccountManager.isLoginSuccess(httpResult)) {
                String data = AccountHttpManager.getData(httpResult);
                submitTo(data, callback);
            } else {
                if(httpResult!=null){
                    final String errorMsg = AccountHttpManager.getErrorMsg(httpResult);
                    ToastUtil.showToast(context, errorMsg);
                }

                resultHandler.onResult((String) null);
            }
        }
    }

    private void submitTo(final String token, SafeCallback callback){

        // The safe callback gets the data before the result handler is told with null.
        callback.onResult(token);
        resultHandler.onResult((Object)null);
    }




}
