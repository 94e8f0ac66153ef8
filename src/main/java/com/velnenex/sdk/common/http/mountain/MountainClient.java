/*
 * Holds process-wide HTTP-DNS settings in static volatile fields, so a flag or handler set on one
 * thread is seen by reads on any other.
 */
package com.velnenex.sdk.common.http.mountain;

import com.velnenex.framework.ui.http.MountainHandler;

/**
 * Settings of the HTTP-DNS layer: whether it is on, and the handler that serves it.
 */
public class MountainClient {
    private static volatile boolean httpDnsEnabled;
    private static volatile MountainHandler handler;

    public static void setHttpDnsEnabled(boolean enabled) {
        httpDnsEnabled = enabled;
    }

    public static boolean isHttpDnsEnabled() {
        return httpDnsEnabled;
    }

    public static void setHandler(MountainHandler mountainHandler) {
        handler = mountainHandler;
    }

    public static MountainHandler getHandler() {
        // Null until setHandler is called.
        return handler;
    }
}
