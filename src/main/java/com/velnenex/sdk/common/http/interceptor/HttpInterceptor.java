/*
 * A base interceptor whose hooks all pass data through unchanged; subclasses override preprocess
 * to change the URL or parameters and afterProcess to replace the result.
 */
package com.velnenex.sdk.common.http.interceptor;

import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.sdk.common.http.RequestParams;

/**
 * A step every request passes through: preprocess may rewrite the URL and parameters before
 * sending, afterProcess may act on the result.
 */
public class HttpInterceptor {

    /** What a request is made of: its URL and its parameters / headers. */
    public static class InterceptorData {
        /**
         * The fields are public and mutable, so preprocess may edit them in place or return a new
         * instance.
         */
        public String url;
        public RequestParams options;

        public InterceptorData(String url, RequestParams options) {
            this.url = url;
            this.options = options;
        }
    }

    /** The kind of requests this interceptor serves (0 all). */
    public int getImageType() {
        // Zero is the only value returned here; subclasses override it to narrow the kind.
        return 0;
    }

    public String getCacheName() {
        // Null here means no cache name.
        return null;
    }

    public InterceptorData preprocess(InterceptorData data) {
        return data;
    }

    public HttpResult afterProcess(InterceptorData data, HttpResult result) {
        return result;
    }
}
