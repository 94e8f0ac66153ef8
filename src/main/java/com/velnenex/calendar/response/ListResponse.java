/*
 * Unpacks an HTTP result holding a list wrapper into public fields. With a null result or null
 * wrapper, every field keeps its default: success false, code 0, and dataList and message null.
 */
package com.velnenex.calendar.response;

import com.velnenex.framework.http.LgDataListWrapper;
import com.velnenex.sdk.common.http.HttpResult;

import java.util.ArrayList;
import java.util.List;

public class ListResponse<T> extends BaseResponse {

    public List<T> dataList;
    public LgDataListWrapper<T> wrapper;
    public boolean success;
    public int code;
    public String message;

    public ListResponse(HttpResult<LgDataListWrapper<T>> result) {

        if (result != null) {
            if(result.getResult()!=null)
            {
                wrapper=result.getResult();
                success = wrapper.isSuccess();
                dataList=wrapper.getDataList();
                code=wrapper.code;
                message = wrapper.getMessage();

                // A null list from the wrapper becomes an empty one, so callers that got a wrapper
                // never see a null dataList.
                if(null==dataList)
                {
                    dataList=new ArrayList<T>();
                }
            }
        }
    }
}
