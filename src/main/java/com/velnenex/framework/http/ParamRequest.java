/*
 * Holds a request's parameters and headers in two ordered maps. The getters hand out the live
 * maps, so puts through them or through putParam/putHeader are what gets sent. copy gives a second
 * request that can be changed on its own.
 */
package com.velnenex.framework.http;

import com.velnenex.sdk.common.http.RequestParams;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Common request parameters and headers sent with every call of a client. Extra headers are
 * headers added to a copy: copy() keeps the original untouched.
 */
public class ParamRequest implements RequestParams {

    private Map<String, String> params;
    private Map<String, String> headers;

    public ParamRequest() {
        this(null, null);
    }

    public ParamRequest(Map<String, String> params) {
        this(params, null);
    }

    public ParamRequest(Map<String, String> params, Map<String, String> headers) {
        // The given maps are copied, so later changes to the caller's maps do not reach this
        // request, and the reverse; insertion order is kept.
        this.params = new LinkedHashMap<String, String>();
        this.headers = new LinkedHashMap<String, String>();
        if (params != null) {
            this.params.putAll(params);
        }
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    @Override
    public Map<String, String> getParams() {
        // The live map, not a copy: changes made through it are sent.
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    /** Headers of this request beyond the common ones (same map: they are sent as headers). */
    public Map<String, String> getExtraHeaders() {
        return headers;
    }

    /**
     * Returns this for chaining; a repeated key replaces the earlier value.
     */
    public ParamRequest putParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public ParamRequest putHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    /**
     * New maps with the same entries, so puts on the copy leave this request unchanged; the key
     * and value strings are shared.
     */
    public ParamRequest copy() {
        return new ParamRequest(params, headers);
    }
}
