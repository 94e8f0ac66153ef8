/*
 * Unpacks a single-object HTTP result into public fields copied from its wrapper.
 */
package com.velnenex.calendar.response;

import com.velnenex.framework.http.LgDataWrapper;
import com.velnenex.sdk.common.http.HttpResult;

public class ObjectResponse<T> extends BaseResponse {

    public LgDataWrapper<T> wrapper;
    public boolean success;
    public T data;
    public int code;
    public String message;

    public ObjectResponse(HttpResult<LgDataWrapper<T>> result) {

        // A null result or null wrapper yields code -1, success false and a fixed failure message,
        // with data and wrapper left null.
        if (result != null && result.getResult() != null)
        {
            wrapper=result.getResult();
            success = wrapper.isSuccess();
            data=wrapper.data;
            code=wrapper.code;
            message = wrapper.getMessage();
        }
        else
        {
            code=-1;
            message="网络请求失败";
            success = false;
        }
    }

}
