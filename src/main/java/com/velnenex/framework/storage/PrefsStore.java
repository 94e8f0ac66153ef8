package com.velnenex.framework.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnenex.framework.app.AppContextHolder;

/**
 * App-wide preferences in one file. Callers use both argument orders (key first with the
 * Context after it, or Context first); all are kept.
 */
public class PrefsStore {

    public static final String FILE_NAME = "prefs_store";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, Context context) {
        return prefs(context).getString(key, "");
    }

    /** Reads with the app context; defValue when the key is missing. */
    public static String getString(String key, String defValue) {
        Context context = AppContextHolder.getContext();
        return context == null ? defValue : prefs(context).getString(key, defValue);
    }

    public static void putString(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(String key, Context context, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void saveInt(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(String key, Context context, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(String key, Context context, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void saveLong(String key, Context context, long value) {
        putLong(key, context, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }
}
