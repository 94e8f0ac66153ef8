/*
 * Builds its URL from a host looked up by key in HostConfig.hostMap plus a fixed path, resolving
 * it on each read. Keys match on the path alone.
 */
package com.velnenex.framework.http.api;

import com.velnenex.sdk.common.http.ApiInfo;

/**
 * A server call given by a host key of HostConfig.hostMap, a path and a method code.
 */
public class BaseApiPath implements ApiInfo {

    private final String hostKey;
    private final String path;
    private final int type;

    public BaseApiPath(String hostKey, String path, int type) {
        this.hostKey = hostKey;
        this.path = path;
        this.type = type;
    }

    @Override
    public String getUrl() {
        // The host is looked up on each call, so hostMap changes apply at once; an unknown, null
        // or empty key falls back to DEFAULT_HOST.
        return HostConfig.resolve(HostConfig.getHost(hostKey) + path);
    }

    @Override
    public int getMethod() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public String getHostKey() {
        return hostKey;
    }

    @Override
    public boolean matches(String key) {
        // Only the path is compared, so calls with the same path on different hosts all match the
        // same key.
        return key != null && key.equals(path);
    }

    @Override
    public String toString() {
        return getUrl();
    }
}
