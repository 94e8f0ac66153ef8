/*
 * Reads the active network from ConnectivityManager and reduces it to a connected flag, a numeric
 * kind or a short name. Every lookup goes through active, which returns null for a null context, a
 * missing service or any exception, so each public method reports no network instead of throwing.
 */
package com.velnenex.sdk.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

/**
 * The active network: connected or not, and its kind.
 */
public class NetworkInfo {
    /**
     * Numeric kinds returned by getNetworkType and getApnType.
     */
    public static final int NETWORK_TYPE_NONE = 0;
    public static final int NETWORK_TYPE_WIFI = 1;
    public static final int NETWORK_TYPE_MOBILE = 2;

    @SuppressWarnings("deprecation")
    private static android.net.NetworkInfo active(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isConnected(Context context) {
        android.net.NetworkInfo info = active(context);
        // A network that exists but is not connected counts as not connected.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    /** NETWORK_TYPE_NONE, _WIFI or _MOBILE. */
    @SuppressWarnings("deprecation")
    public static int getNetworkType(Context context) {
        android.net.NetworkInfo info = active(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_TYPE_NONE;
        }
        // Every connected network that is not Wi-Fi, Ethernet included, counts as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_TYPE_WIFI : NETWORK_TYPE_MOBILE;
    }

    /** "wifi", "2g", "3g", "4g", "5g", "mobile" or "none". */
    @SuppressWarnings("deprecation")
    public static String getNetworkTypeName(Context context) {
        android.net.NetworkInfo info = active(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Mobile networks are named by subtype; e.g. an LTE subtype gives "4g", while subtypes not
        // listed here, such as HSUPA, give "mobile".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }

    /** The network kind as a number: 0 none, 1 wifi, 2 mobile. */
    public static int getApnType(Context context) {
        // Same value as getNetworkType; no APN setting is read.
        return getNetworkType(context);
    }
}
