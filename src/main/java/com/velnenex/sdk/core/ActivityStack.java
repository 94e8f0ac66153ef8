/*
 * Static helpers: a synchronized list of activities that can be removed from, plus device facts
 * read from Android settings, build info, display metrics, system properties and shared
 * preferences.
 */
package com.velnenex.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The open activities, and the device facts sent with requests.
 */
public class ActivityStack {
    /**
     * Guarded by the class lock through the synchronized methods.
     */
    private static final List<Activity> activities = new ArrayList<>();
    /** What Android returns for the MAC address to apps since 6.0. */
    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    public static synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    public static String getMacAddress(Context context) {
        // Always the fixed default, whatever the context.
        return DEFAULT_MAC;
    }

    public static String getAndroidId(Context context) {
        try {
            // A null value or any failure yields an empty string, never null.
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /** The device id: the ANDROID_ID, or the install id when there is none. */
    public static String getDeviceId(Context context) {
        String id = getAndroidId(context);
        return StringUtil.isEmpty(id) ? getOpenUdid(context) : id;
    }

    /** Not readable by apps on current Android. */
    public static String getImsi(Context context) {
        return "";
    }

    /** A random id made once per install. */
    public static synchronized String getOpenUdid(Context context) {
        // Synchronized so two first calls cannot each make and store a different id.
        SharedPreferences sp = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
        String id = sp.getString("openudid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes to disk asynchronously, but the in-memory preferences already hold the
            // value, so later calls return the same id.
            sp.edit().putString("openudid", id).apply();
        }
        return id;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getUserAgent() {
        String ua = System.getProperty("http.agent");
        // When the http.agent system property is unset, the fallback is "Android " followed by the
        // release string.
        return ua == null ? "Android " + Build.VERSION.RELEASE : ua;
    }
}
