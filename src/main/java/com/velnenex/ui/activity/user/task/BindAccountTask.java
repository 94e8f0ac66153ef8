/*
 * Binds a third-party token to the current account: it shows a loading dialog, sends the bind
 * request signed with the key built from the token, and hands the response to SafeController. The
 * task settles the result itself only when SafeController returns false. On success it passes an
 * empty string to the token callback. On failure it clears the token's cached data and toasts the
 * server message, or a fixed fallback when the message is empty.
 */
package com.velnenex.ui.activity.user.task;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.velnenex.account.http.manager.AccountHttpManager;
import com.velnenex.account.http.manager.AccountManager;
import com.velnenex.account.safe.callback.SafeCallback;
import com.velnenex.account.safe.callback.TokenSafeCallback;
import com.velnenex.account.safe.bean.SafeRequest;
import com.velnenex.account.safe.control.SafeController;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.framework.ui.widgets.dialog.LoadingDialog;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.ui.activity.user.login.controller.DialogCancelListener;
import com.velnenex.ui.activity.user.login.controller.LoginController;
import com.velnenex.ui.activity.user.login.model.LoginInfo;
import com.velnenex.ui.activity.user.login.model.Token;

/**
 * 绑定第三方账号
 */
public class BindAccountTask extends BaseTask {
    private final Context context;
    private Token token;
    private Activity activity;

    @Override
    protected Object doInBackground(Object[] objects) {
        // doRequest never reads these arguments, but each one must still be a String or the copy
        // throws ArrayStoreException.
        return doRequest(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((HttpResult) result);
    }

    public BindAccountTask(Activity activity, Token token) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.token = token;

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        LoadingDialog.show(activity, "绑定账号中",new DialogCancelListener());
    }

    protected HttpResult doRequest(String... strings){
        // The login info is built from the token here only to supply its sign key to the bind
        // call.
        LoginInfo loginInfo = LoginController.buildLoginInfo(context, token);
        AccountManager httpManager = AccountManager.getInstance();
        return httpManager.bindThirdParty(context, token, loginInfo.signKey);
    }

    protected void handleResult(HttpResult httpResult) {
        // The dialog is dismissed first, before any verification or toast, whatever the outcome.
        LoadingDialog.dismiss(activity);
        TokenSafeCallback callback = new TokenSafeCallback(token);
        SafeRequest request = new SafeRequest(token.uid, Token.getPlatform(token.type), callback);
        request.setSecret(token.token);
        // The source is sent as the string "11"; TokenLoginTask builds the same kind of request
        // with "1".
        request.setSource(String.valueOf(11));
        // Only tokens of type 2 add a union id to the request.
        if(token.type == 2){
            request.setUnionId(token.unionid);
        }
        SafeController safeController = SafeController.getInstance();
        // When this is true, SafeController has taken over the result and this task does nothing
        // further.
        final boolean waitSafe = safeController.verify(context.getApplicationContext(), request, httpResult);
        if(!waitSafe){
            // 不经过安全组件校验
            if(AccountHttpManager.isSuccess(httpResult)){
                String data = "";
                // On success the callback gets an empty string, not the response data.
                submitTo(data, callback);
            }else{
                //移除当前账号登录时缓存的当前账号想过信息
                token.clear(context);

                String errorMsg = AccountHttpManager.getErrorMsg(httpResult);
                if(!TextUtils.isEmpty(errorMsg)){
                    ToastUtil.showToast(context,errorMsg);
                }else{
                    ToastUtil.showToast(context,"绑定失败");
                }
            }
        }
    }

    private void submitTo(String data, SafeCallback callback){
        callback.onResult(data);
    }
}
