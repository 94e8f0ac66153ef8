/*
 * One prepared call of a requester method. It exposes what the request is made of: URL, method
 * code, tag, params, headers and the built HttpRequest. It runs either as a raw HttpResult or read
 * into a class or a list of that class.
 */
package com.velnenex.framework.requester.call;

import com.velnenex.sdk.common.http.HttpRequest;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.sdk.common.http.RequestParams;

import java.util.List;
import java.util.Map;

/**
 * One prepared call of a requester interface method, executed synchronously.
 */
public interface Requester<T> {

    boolean isFromCache();

    HttpResult execute();

    <R> HttpResult<R> executeAs(Class<R> clazz);

    <R> HttpResult<List<R>> executeAsList(Class<R> clazz);

    String getUrl();

    int getMethod();

    Object getTag();

    RequestParams getRequestParams();

    /**
     * Building the HttpRequest or the headers can throw, so callers must catch Exception around
     * these two calls.
     */
    HttpRequest getHttpRequest() throws Exception;

    Map<String, String> getHeaders() throws Exception;

    boolean isApiV2();
}
