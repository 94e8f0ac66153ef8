/*
 * Handles two phone steps for a third-party account, chosen by the fifth execute argument. When
 * that argument reads "true" in any case, the SMS-code call runs, and a success opens
 * BindPhoneActivity with the ticket from the response. Otherwise the SMS-ticket call runs, and a
 * success starts a binding check, stores the returned authentication token and user info, and
 * posts UserStatusEvent(11). A failure toasts the server message and posts AuthFailEvent on an
 * auth error. No loading dialog is shown here, although super.handleResult still dismisses one.
 */
package com.velnenex.ui.activity.user.task;

import android.app.Activity;
import android.content.Context;

import com.velnenex.account.http.manager.AccountHttpManager;
import com.velnenex.account.http.manager.AccountManager;
import com.velnenex.account.prefs.AccountConfig;
import com.velnenex.framework.ui.common.ActionCallback;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.sdk.core.NetworkInfo;
import com.velnenex.sdk.core.StringUtil;
import com.velnenex.ui.activity.my.binding.BindPhoneActivity;
import com.velnenex.ui.activity.my.binding.BindUiConfig;
import com.velnenex.ui.activity.my.binding.BindingHelper;
import com.velnenex.ui.activity.user.controller.UserController;
import com.velnenex.ui.event.AuthFailEvent;
import com.velnenex.ui.event.RefreshEvent;
import com.velnenex.ui.event.UserStatusEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdBindTask extends BaseUserTask {

    private String account;
    private String password;
    private String phone;
    private String code;
    private  boolean isPhoneBind;

    public ThirdBindTask(Activity activity) {
        super(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected HttpResult doRequest(String... strings) {
        super.doRequest(strings);
        HttpResult result;
        if(!NetworkInfo.isNetworkAvailable(context)){
            result = null;
            ToastUtil.showToast(context, "网络连接失败，请检查网络设置");
        }else{
            // Five strings are required: account, password, phone, code, and a boolean flag as
            // text; fewer throw ArrayIndexOutOfBoundsException.
            account = strings[0];
            password = strings[1];
            phone = strings[2];
            code = strings[3];
            // Boolean.valueOf gives false for any text other than "true" in any case, including
            // null.
            isPhoneBind = Boolean.valueOf(strings[4]) ;
            AccountManager accountManager = AccountManager.getInstance();

            // The SMS-code call takes the context and does not use code; the ticket call takes no
            // context and uses all four strings.
            result = isPhoneBind ? accountManager.loginWithSmsCode(context,account, phone, password)
                    : accountManager.loginWithSmsTicket(account,password,phone,code);
        }

        return result;
    }

    @Override
    protected void handleResult(HttpResult httpResult) {
        super.handleResult(httpResult);
        // Any exception thrown below, including JSON errors from the ticket branch, is caught and
        // dropped, so the user sees no message.
        try {
            if(AccountHttpManager.isSuccess(httpResult)){

                if(isPhoneBind) {
                    String result;
                    // This reads the whole raw result, not the data field, and then takes
                    // data.ticket from it; a missing data object makes getJSONObject throw.
                    result = httpResult.getResult().toString();
                    if (!StringUtil.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        String ticket = jsonObject.getJSONObject("data").optString("ticket");
                        BindUiConfig uiConfig = new BindUiConfig();
                        uiConfig.from = 4;
                        uiConfig.isChangePhone = false;
                        uiConfig.ticket = ticket;
                        BindPhoneActivity.enterActivity(context, uiConfig);

                    }
                }else {
                    // The binding check starts once this result is handled, so for the user saved
                    // below; its callback posts a RefreshEvent later.
                    BindingHelper.getInstance(activity.getApplicationContext())
                            .checkBinding(activity.getApplicationContext(), new ActionCallback() {
                                @Override
                                public void onAction() {
                                    EventBus.getDefault().post(new RefreshEvent());
                                }
                            });
                    // A malformed data body is logged here; the binding check still runs.
                    try {
                        final Context appContext = context.getApplicationContext();
                        String data = AccountHttpManager.getData(httpResult);
                        if (!StringUtil.isEmpty(data)) {
                            JSONObject jsonObject = new JSONObject(data);
                            String token = jsonObject.optString("authentication_token");
                            AccountConfig.getInstance(appContext).setUserIdToken(token);
                            UserController.getInstance().saveUserInfo(jsonObject, appContext);
                            EventBus.getDefault().post(new UserStatusEvent(11));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }else{
                    // The null result from the no-network path also arrives here.
                    final String errorMsg = AccountHttpManager.getErrorMsg(httpResult);
                ToastUtil.showToast(context,errorMsg);
            if(AccountHttpManager.isAuthError(httpResult)){
                EventBus.getDefault().post(new AuthFailEvent());
            }
            }
        } catch (Exception e) {
        }
    }




}
