/*
 * Changes the account password using the old one. On success it toasts, opens the login screen and
 * reports null to the result handler; on failure it toasts and reports an empty string. Parameters
 * come from setParams, not from the execute arguments.
 */
package com.velnenex.ui.activity.user.task;

import android.app.Activity;

import com.velnenex.account.http.manager.AccountManager;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.ui.activity.user.login.LoginActivity;

public class ChangePasswordTask extends BaseUserTask {

    private String oldPassword;
    private String phone;
    private String newPassword;
    private int type;

    public ChangePasswordTask(Activity activity) {
        super(activity);
    }

    public void setParams(String oldPassword, String phone, String newPassword, int nationCode){
        this.oldPassword = oldPassword;
        this.phone = phone;
        this.newPassword = newPassword;
        // The nation code is kept in type and sent as the last argument of the reset request.
        this.type = nationCode;
    }

    @Override
    protected HttpResult doRequest(String... strings) {
        AccountManager accountManager = AccountManager.getInstance();
        return accountManager.resetAccountPassword(context, phone, oldPassword, newPassword, type);

    }

    @Override
    protected void handleResult(HttpResult httpResult) {
        super.handleResult(httpResult);
        if(HttpResult.isSuccess(httpResult)){
            ToastUtil.showToast(context,"修改成功");
            LoginActivity.enterActivity(activity);
            // null reports success here; the failure branch below passes an empty string instead.
            resultHandler.onResult((Object) null);
        }else{
            ToastUtil.showToast(context,"修改失败");
            resultHandler.onResult("");
        }
    }
}
