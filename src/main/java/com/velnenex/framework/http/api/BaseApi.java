/*
 * Joins server and path into the call URL and resolves it through HostConfig on each read. A
 * requester key may name the call by path alone or by both parts.
 */
package com.velnenex.framework.http.api;

import com.velnenex.sdk.common.http.ApiInfo;

/**
 * A server call given by server, path and method code (0 GET, 1 POST, 2 PUT, 3 DELETE).
 */
public class BaseApi implements ApiInfo {

    private final String server;
    private final String uri;
    private final int method;

    public BaseApi(String server, String uri, int method) {
        this.server = server;
        this.uri = uri;
        this.method = method;
    }

    @Override
    public String getUrl() {
        // The parts are joined with no separator, so one of them must carry the slash.
        return HostConfig.resolve(server + uri);
    }

    @Override
    public int getMethod() {
        return method;
    }

    public String getServer() {
        return server;
    }

    public String getUri() {
        return uri;
    }

    /** A requester key names this call by its path or its full written URL. */
    @Override
    public boolean matches(String key) {
        // e.g. server S and uri "/a" match the key "/a" or "S/a"; a URL rewritten by resolve does
        // not match.
        return key != null && (key.equals(uri) || key.equals(server + uri));
    }

    @Override
    public String toString() {
        return getUrl();
    }
}
