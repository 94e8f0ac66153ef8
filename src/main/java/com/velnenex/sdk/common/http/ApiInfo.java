/*
 * Describes one server endpoint for a requester. Its method codes match HttpClient's GET, POST,
 * PUT and DELETE constants.
 */
package com.velnenex.sdk.common.http;

/**
 * A server call: its URL and method code (0 GET, 1 POST, 2 PUT, 3 DELETE; -1 unknown).
 */
public interface ApiInfo {
    String getUrl();

    int getMethod();

    /** Whether a requester lookup key names this call. */
    boolean matches(String key);
}
