/*
 * Logs in with a third-party token; execute must receive a Token and then an expiry. The request
 * carries a token parameter built from the expiry and a sign key taken from LoginInfo. Both token
 * and loginInfo are kept in fields because handleResult builds the LoginSafeCallback from them. A
 * null result toasts and posts UserStatusEvent(1). If SafeController does not take over, success
 * submits the data, first through BindingController.handleBinding with code 1 when binding is
 * needed. Error code 11001105 starts a new task with the server-supplied time, and any other error
 * toasts and posts UserStatusEvent(1).
 */
package com.velnenex.ui.activity.user.task;

import android.app.Activity;
import android.content.Context;

import com.velnenex.account.http.manager.AccountHttpManager;
import com.velnenex.account.http.manager.AccountManager;
import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.account.safe.callback.LoginSafeCallback;
import com.velnenex.account.safe.callback.SafeCallback;
import com.velnenex.account.safe.bean.SafeRequest;
import com.velnenex.account.safe.control.SafeController;
import com.velnenex.framework.ui.common.ActionCallback;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.sdk.core.StringUtil;
import com.velnenex.ui.activity.my.controller.BindingController;
import com.velnenex.ui.activity.user.controller.NicknameController;
import com.velnenex.ui.activity.user.login.controller.LoginController;
import com.velnenex.ui.activity.user.login.model.LoginInfo;
import com.velnenex.ui.activity.user.login.model.Token;
import com.velnenex.ui.event.UserStatusEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 第三方登录
 */
public class TokenLoginTask extends BaseTask {

    private boolean useEncrypt;
    /**
     * 登录类型
     */
    private int sourceType;
    private int platformType;
    Token token;
    LoginInfo loginInfo;
    Context context;
    UserPrefs accountStore;
    private Activity activity;

    @Override
    protected Object doInBackground(Object[] objects) {
        // Arguments are passed on as objects, unlike in the String-only tasks, so their order and
        // types must be Token, then Long.
        return requestLogin(objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((HttpResult) result);
    }

    public TokenLoginTask(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        NicknameController nicknameController = NicknameController.getInstance();
        // The login type and register type are kept as sourceType and platformType and later
        // passed to LoginSafeCallback.
        sourceType = nicknameController.getLoginType(context);
        platformType = nicknameController.getRegisterType(context);
        useEncrypt = nicknameController.isSecure(context);
        accountStore = UserPrefs.getInstance(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected  HttpResult requestLogin(Object... objects){
        token = (Token) objects[0];
        // A null second argument throws NullPointerException on unboxing, and a value that is not
        // a Long throws ClassCastException.
        long expirein = (Long) objects[1];
        String signkey = NicknameController.getInstance().buildTokenParam(context, expirein);
        loginInfo = LoginController.buildLoginInfo(context, token);
        // The sign comes from LoginInfo, while signkey is the parameter built from the expiry;
        // thirdPartyLogin receives both.
        String sign = loginInfo.signKey;
        AccountManager accountManager = AccountManager.getInstance();
        return accountManager.thirdPartyLogin(context, signkey, token, sign);
    }

    protected void handleResult(HttpResult httpResult) {
        // Calls the base post-execute step directly, because onPostExecute in this class forwards
        // to this method.
        super.onPostExecute(httpResult);
        try {
            if(httpResult == null){
                    ToastUtil.showToast(context, "登录失败：" );
                    UserStatusEvent event = new UserStatusEvent(1);
                    EventBus.getDefault().post(event);

            }else{
                // loginInfo.key and token.type come from the fields set in requestLogin.
                LoginSafeCallback callback = new LoginSafeCallback(useEncrypt, sourceType, platformType, loginInfo.key, token.type);
                SafeRequest request = new SafeRequest(token.uid, Token.getPlatform(token.type), callback);
                request.setSecret(token.token);
                request.setSource(String.valueOf(1));
                if(token.type == 2){
                    request.setUnionId(token.unionid);
                }
                SafeController safeController = SafeController.getInstance();
                final boolean waitSafe = safeController.verify(activity.getApplicationContext(), request, httpResult);
                if(!waitSafe) {
                    // 不经过安全组件校验
                    if (AccountHttpManager.isSuccess(httpResult)) {
                        final String data = AccountHttpManager.getData(httpResult);
                        if (BindingController.needsBinding(context, data)) {
                            // Binding flow code 1; the data is submitted only when this callback
                            // fires.
                            BindingController.handleBinding(context, accountStore, data, 1, new ActionCallback() {
                                @Override
                                public void onAction() {
                                    submitTo(data, callback);
                                }
                            });
                        } else {
                            submitTo(data, callback);
                        }
                    } else if (AccountManager.hasErrorCode(httpResult, 11001105)) {
                        // token需重试
                        String errorData = AccountManager.getErrorData(httpResult);
                        if (!StringUtil.isEmpty(errorData)) {
                            // The retry expiry is parsed from the "time" field of the error data;
                            // empty error data means no retry and no message.
                            String time = new JSONObject(errorData).optString("time");
                            long expireIn = StringUtil.parseLong(time);
                            // The retry reuses the same token and activity with the new expiry.
                            // Each response that returns this code again starts another task, and
                            // the code here sets no limit on retries.
                            new TokenLoginTask(activity).execute(token, expireIn);
                        }
                    } else {
                        String errorMsg = AccountHttpManager.getErrorMsg(httpResult);
                        ToastUtil.showToast(context, "登录失败："+errorMsg);

                        UserStatusEvent event = new UserStatusEvent(1);
                        EventBus.getDefault().post(event);
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions from the whole handling, such as malformed error data, are only logged;
            // no toast or event follows.
            e.printStackTrace();
        }
    }

    private void submitTo(String data, SafeCallback callback){
        // Only the safe callback gets the data; this task has no result handler to notify.
        callback.onResult(data);
    }



}
