/*
 * Maps the requested kind to an id: MAC is delegated to ActivityStack.getMacAddress with the given
 * context, and any other value, IMEI or null, yields null.
 */
package com.velnenex.sdk.core;

import android.content.Context;

/**
 * Hardware ids. Current Android hands apps neither the IMEI nor the real MAC, so these give the
 * values the system gives (null for the IMEI, the fixed placeholder MAC).
 */
public class UniqueIdUtils {
    public enum DEVICES_INFO {
        IMEI, MAC
    }

    public static String getDeviceInfo(Context context, DEVICES_INFO which) {
        if (which == DEVICES_INFO.MAC) {
            return ActivityStack.getMacAddress(context);
        }
        return null;
    }
}
