/*
 * Wraps an HttpResult through ResponseWrapper. showError shows the nickname-taken message for code
 * 11111001, and otherwise the server's error message, or a generic network-retry message when that
 * message is empty.
 */
package com.velnenex.menstrualcycle.ui.setting;

import android.text.TextUtils;

import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.period.base.c.ResponseWrapper;
import com.velnenex.sdk.common.http.HttpResult;

public class UserDataResult extends ResponseWrapper {


    public UserDataResult(HttpResult result) {
        super(result);
    }

    @Override
    public void showError() {
        if(resultCode == 11111001) {
            ToastUtil.show("您设置的昵称已被使用了");
            return;
        }
        if (TextUtils.isEmpty(errorMessage))
            ToastUtil.show("网络异常，请重试！");
        else
            ToastUtil.show(errorMessage);
    }
}
