/*
 * Holds one request's fields, copied at construction into an insertion-ordered map, plus a cache
 * flag. toRequestBody turns the fields into a form body, and subclasses can override it to send
 * other encodings.
 */
package com.velnenex.sdk.common.http;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * The data of one request: its fields go in the query for GET/DELETE and as a form body
 * otherwise. Subclasses send other bodies.
 */
public class HttpRequest {
    protected final Map<String, String> params = new LinkedHashMap<>();
    private boolean cacheEnabled;

    public HttpRequest(Map<String, String> params) {
        if (params != null) {
            // The given map is copied, so later changes to it do not reach the request.
            this.params.putAll(params);
        }
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * HttpClient reads this flag only for GET requests.
     */
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    /** The body for methods that carry one. */
    public RequestBody toRequestBody(String charset) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Null keys or values are left out of the form.
            if (e.getKey() != null && e.getValue() != null) {
                form.add(e.getKey(), e.getValue());
            }
        }
        return form.build();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + params;
    }
}
