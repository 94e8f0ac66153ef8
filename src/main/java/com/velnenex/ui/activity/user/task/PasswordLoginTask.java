/*
 * Logs in with a phone and a password passed to execute in that order, using the secure flag read
 * at construction. With no network the result is null and no request is sent. If SafeController
 * declines the response and the login succeeded, data that needs binding goes to
 * BindingController.handleBinding with code 2, and submission waits for its callback. Otherwise
 * the data goes straight to the PasswordSafeCallback, and the result handler gets null. Failures
 * toast the server error when a response exists and report a null String.
 */
package com.velnenex.ui.activity.user.task;

import android.app.Activity;

import com.velnenex.account.http.manager.AccountHttpManager;
import com.velnenex.account.http.manager.AccountManager;
import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.account.safe.callback.PasswordSafeCallback;
import com.velnenex.account.safe.callback.SafeCallback;
import com.velnenex.account.safe.bean.SafeRequest;
import com.velnenex.account.safe.control.SafeController;
import com.velnenex.framework.ui.common.ActionCallback;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.framework.ui.widgets.dialog.LoadingDialog;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.sdk.core.NetworkInfo;
import com.velnenex.ui.activity.my.controller.BindingController;
import com.velnenex.ui.activity.user.login.controller.DialogCancelListener;

/**
 * 密码登录
 */
public class PasswordLoginTask extends BaseUserTask {

    private String phone;
    private String code;
    private UserPrefs accountStore;

    public PasswordLoginTask(Activity activity) {
        super(activity);
        showDialog = true;
        accountStore = UserPrefs.getInstance(activity.getApplicationContext());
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
            result=null;
            ToastUtil.showToast(context, "网络连接失败，请检查网络设置");
        }else{
            phone = strings[0];
            // The second argument is the password; it is kept in code and used as the secret of
            // the safe request.
            code = strings[1];
            AccountManager accountManager = AccountManager.getInstance();
            result = accountManager.loginWithPassword(useSecure, activity, phone, code);
        }

        return result;
    }

    @Override
    protected void handleResult(HttpResult httpResult) {
        super.handleResult(httpResult);
        PasswordSafeCallback callback = new PasswordSafeCallback(useSecure, loginType, registerType);
        // The platform is an empty string here, unlike the "phone" used by the verify-code logins.
        SafeRequest request = new SafeRequest(phone,"", callback);
        request.setSecret(code);
        SafeController safeController = SafeController.getInstance();
        final boolean waitSafe = safeController.verify(context.getApplicationContext(), request, httpResult);
        if(!waitSafe) {

            if (AccountManager.isLoginSuccess(httpResult)) {
                final String data = AccountHttpManager.getData(httpResult);
                if (BindingController.needsBinding(context, data)) {
                    // Binding flow code 2; submission, and so the result handler call, happens
                    // only when this callback fires.
                    BindingController.handleBinding(context, accountStore, data, 2, new ActionCallback() {
                        @Override
                        public void onAction() {
                            submitTo(data, callback);
                        }
                    });
                } else {
                    submitTo(data, callback);
                }

            } else {
                // A null result from the no-network path skips this toast, because doRequest
                // already showed one.
                if(httpResult!=null){
                    final String errorMsg = AccountHttpManager.getErrorMsg(httpResult);
                    ToastUtil.showToast(context,errorMsg);
                }

                resultHandler.onResult((String)null);
            }
        }
    }

    private void submitTo(final String token, SafeCallback callback){

        callback.onResult(token);
        resultHandler.onResult((Object)null);
    }


}
