/*
 * Sends one statistics record synchronously. send fills in default headers from buildRequest when
 * none are given. Params are encoded as a string query for method 0 or as a JSON body otherwise,
 * then sent through HttpClient. The outcome goes both to the optional callback and to the return
 * value.
 */
package com.velnenex.framework.statistics;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.velnenex.framework.http.ParamRequest;
import com.velnenex.framework.http.api.ApiUrl;
import com.velnenex.sdk.common.http.HttpClient;
import com.velnenex.sdk.common.http.HttpRequest;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.sdk.common.http.JsonRequestBody;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one statistics record to a server URL: GET with the values as query, otherwise a JSON body.
 * Runs on the caller's thread.
 */
public class EventSender {

    /**
     * Called on the sending thread with the same value that send returns.
     */
    public interface Callback {
        void onResult(boolean success);
    }

    /** Request headers for statistics calls: the client's package and platform. */
    public static ParamRequest buildRequest(Context context) {
        ParamRequest request = new ParamRequest();
        // Without a context the package header is left out; the platform header is always added.
        if (context != null) {
            request.putHeader("package", context.getPackageName());
        }
        request.putHeader("platform", "android");
        return request;
    }

    public static boolean send(Context context, ParamRequest request, ApiUrl url, Map params, Callback callback) {
        boolean success = false;
        try {
            // A caller's own ParamRequest is used as it is, without the default headers being
            // added.
            if (request == null) {
                request = buildRequest(context);
            }
            HttpRequest body;
            // Method code 0 sends values as a string query: keys are stringified and null becomes
            // empty, so {id=5, tag=null} gives id=5 and tag= with an empty value.
            if (url.getMethod() == 0) {
                Map<String, String> query = new HashMap<String, String>();
                if (params != null) {
                    for (Object key : params.keySet()) {
                        Object value = params.get(key);
                        query.put(String.valueOf(key), value == null ? "" : String.valueOf(value));
                    }
                }
                body = new HttpRequest(query);
            } else {
                // A null map is sent as an empty JSON object, {}.
                body = new JsonRequestBody(JSON.toJSONString(params == null ? new HashMap() : params), null);
            }
            HttpResult result = new HttpClient().request(url.getUrl(), url.getMethod(), request, body);
            // Success needs a non-null result that reports success; anything else, including any
            // exception above, leaves it false.
            success = result != null && result.isSuccess();
        } catch (Exception e) {
            // Errors are printed, not rethrown, so the callback still runs after a failure.
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onResult(success);
        }
        return success;
    }
}
