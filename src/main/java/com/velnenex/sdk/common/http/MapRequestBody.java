/*
 * Hands its fields to HttpRequest and adds nothing of its own.
 */
package com.velnenex.sdk.common.http;

import java.util.Map;

/**
 * A form-encoded body made of the given fields.
 */
public class MapRequestBody extends HttpRequest {
    public MapRequestBody(Map<String, String> params) {
        super(params);
    }
}
