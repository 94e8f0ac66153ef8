/*
 * Keeps host keys in a shared map and an optional override server in a system property. getServer
 * normalises the override, and resolve applies it to any URL built by the ApiInfo classes.
 */
package com.velnenex.framework.http.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Where the app's servers are. hostMap maps host keys (BaseApiPath) to hosts; an empty or
 * unknown key uses DEFAULT_HOST. The system property app.server, when set (setServer), points
 * every server at one address: resolve() then swaps the scheme://host[:port] of an http(s) URL
 * for it and puts it before a bare path.
 */
public class HostConfig {

    public static final String SERVER_PROPERTY = "app.server";
    public static final String DEFAULT_HOST = "http://test-data.example";

    /**
     * Public and mutable; concurrent, so hosts can be changed while requests read them.
     */
    public static Map<String, String> hostMap = new ConcurrentHashMap<String, String>();

    /**
     * Stored as a JVM system property, so it holds for the whole process; null or empty clears it,
     * and resolve then returns URLs unchanged.
     */
    public static void setServer(String baseUrl) {
        if (baseUrl == null || baseUrl.length() == 0) {
            System.clearProperty(SERVER_PROPERTY);
        } else {
            System.setProperty(SERVER_PROPERTY, baseUrl);
        }
    }

    public static String getServer() {
        String server = System.getProperty(SERVER_PROPERTY);
        // A blank value counts as unset.
        if (server == null || server.trim().length() == 0) {
            return null;
        }
        server = server.trim();
        // Trailing slashes are cut so server + "/path" has a single slash, e.g. "S//" becomes "S".
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server;
    }

    /** The host for a key of hostMap. */
    public static String getHost(String hostKey) {
        String host = hostKey == null ? null : hostMap.get(hostKey);
        return host == null || host.length() == 0 ? DEFAULT_HOST : host;
    }

    public static String resolve(String url) {
        String server = getServer();
        if (server == null || url == null) {
            return url;
        }
        // A bare path gets the server put before it.
        if (url.startsWith("/")) {
            return server + url;
        }
        int scheme = url.indexOf("://");
        String lower = url.toLowerCase();
        // Only http and https URLs are rewritten, compared ignoring case; other schemes and text
        // with no leading slash stay as given.
        if (scheme < 0 || !(lower.startsWith("http://") || lower.startsWith("https://"))) {
            return url;
        }
        int pathStart = scheme + 3;
        // Skips past "://" to the first '/', '?' or '#', which ends host and port; e.g. host h,
        // port 8080 and rest "/a?b" give server + "/a?b", and nothing after the host gives the
        // server alone.
        while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
            pathStart++;
        }
        return server + url.substring(pathStart);
    }
}
