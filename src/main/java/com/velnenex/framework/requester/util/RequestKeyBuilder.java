/*
 * Builds a cache key by joining the URL, the method and, when a request is present, its string
 * form and params with '#'. That text is hashed with MD5 over its UTF-8 bytes and written out as
 * lowercase hex.
 */
package com.velnenex.framework.requester.util;

import com.velnenex.sdk.common.http.HttpRequest;

import java.security.MessageDigest;

/**
 * Cache key of a request: MD5 (hex) of its URL, method and request data.
 */
public final class RequestKeyBuilder {

    private RequestKeyBuilder() {
    }

    public static String build(String url, int method, HttpRequest request) throws Exception {
        // A null request adds an empty tail, so two such keys differ only by URL or method;
        // otherwise the key depends on what request.toString and getParams print.
        String text = url + "#" + method + "#" + (request == null ? "" : request.toString() + "#" + request.getParams());
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] digest = md5.digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff and using %02x writes each byte as exactly two lowercase hex
            // digits, so the 16-byte digest becomes a 32-character key.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
