/*
 * Both hooks hand back exactly the request and parameters they receive, so the request goes out as
 * the client built it.
 */
package com.velnenex.framework.http;

import com.velnenex.sdk.common.http.HttpRequest;
import com.velnenex.sdk.common.http.RequestParams;

/**
 * Last step before a requester call is sent. The common parameters travel in the
 * RequestParams, which the client sends as they are, so nothing is added here.
 */
public class RequestHelper {

    public static HttpRequest prepareRequest(HttpRequest httpRequest, RequestParams requestParams) {
        return httpRequest;
    }

    public static RequestParams prepareParams(HttpRequest httpRequest, RequestParams requestParams, int httpMethod) {
        return requestParams;
    }
}
