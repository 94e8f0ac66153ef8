/*
 * Builds a JSON request body from a raw JSON string or from a map, passes any extra fields to
 * HttpRequest, and turns the text into an OkHttp body whose content type carries the charset the
 * caller gives.
 */
package com.velnenex.sdk.common.http;

import org.json.JSONObject;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A JSON body; the optional fields go in the query string.
 */
public class JsonRequestBody extends HttpRequest {
    private final String json;

    public JsonRequestBody(String json, Map<String, String> params) {
        super(params);
        // A null string is stored as empty text, so the body field is never null.
        this.json = json == null ? "" : json;
    }

    /** The body is the JSON object of the map. */
    public JsonRequestBody(Map<String, ?> map) {
        super(null);
        // The map form always passes null fields to HttpRequest.
        this.json = map == null ? "{}" : new JSONObject(map).toString();
    }

    @Override
    public RequestBody toRequestBody(String charset) {
        return RequestBody.create(MediaType.parse("application/json; charset=" + charset), json);
    }

    @Override
    public String toString() {
        return "JsonRequestBody" + json;
    }
}
