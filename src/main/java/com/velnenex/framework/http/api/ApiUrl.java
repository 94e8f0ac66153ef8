/*
 * Names a call by its full URL and method code. The URL passes through HostConfig.resolve each
 * time it is read, while matching uses the URL as written.
 */
package com.velnenex.framework.http.api;

import com.velnenex.sdk.common.http.ApiInfo;

import java.io.Serializable;

/**
 * A server call given by its full URL and method code.
 */
public class ApiUrl implements ApiInfo, Serializable {

    /**
     * Fixed version id for Java serialization of the two fields.
     */
    private static final long serialVersionUID = 1L;

    private final String url;
    private final int type;

    public ApiUrl(String url, int type) {
        this.url = url;
        this.type = type;
    }

    @Override
    public String getUrl() {
        // Resolved on each call, so a later HostConfig.setServer changes the URL returned.
        return HostConfig.resolve(url);
    }

    @Override
    public int getMethod() {
        return type;
    }

    @Override
    public boolean matches(String key) {
        // Compares with the unresolved URL, so a key must be written the way the URL was given.
        return key != null && key.equals(url);
    }

    @Override
    public String toString() {
        return getUrl();
    }
}
