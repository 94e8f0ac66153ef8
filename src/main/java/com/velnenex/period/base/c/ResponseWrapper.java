/*
 * Turns an HttpResult into plain public fields: a success flag, error code and message, result
 * code, and the result payload as a string. All the work happens in the constructor, so the fields
 * are fixed once it returns. showError then picks the toast text from the stored message.
 */
package com.velnenex.period.base.c;

import android.text.TextUtils;

import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.sdk.common.http.HttpResult;

public class ResponseWrapper {

    public HttpResult result;

    public boolean success;

    public int errorCode;

    public String errorMessage;

    public String data;

    public int resultCode;

    public ResponseWrapper(HttpResult result) {
        this.result = result;
        success = false;
        if (result == null) {
            // A null result gets a fixed error code and message, and resultCode stays 0.
            errorCode = 10086404;
            errorMessage = "httpResult null";
        } else {
            try {
                errorMessage = result.getErrorMessage();
                errorCode = result.getErrorCode();
                resultCode = result.getCode();

                // Success needs both the result's own flag and an error code of 0. data is set
                // only on that path, so it stays null on every failure.
                if (result.isSuccess() && this.errorCode == 0) {

                    data = result.getResult().toString();
                    success = true;
                } else {
                    success = false;
                }
            } catch (Exception e) {
                // If any getter throws, including the toString of a null payload, the object is
                // marked failed and the error fields are read again.
                success = false;
                errorMessage = result.getErrorMessage();
                errorCode = result.getErrorCode();
            }
        }
    }


    public void showError() {
        // An empty or null message falls back to a generic "network error, please retry" toast.
        if (TextUtils.isEmpty(errorMessage)) {
            ToastUtil.show("网络异常，请重试！");
        } else {
            ToastUtil.show(errorMessage);
        }
    }
}
