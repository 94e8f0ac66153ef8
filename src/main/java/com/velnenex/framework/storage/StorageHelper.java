package com.velnenex.framework.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Context-free string store (uses StorageManager's context).
 */
public class StorageHelper {

    private static final String FILE_NAME = "storage_helper";

    private static SharedPreferences prefs() {
        Context context = StorageManager.getContext();
        if (context == null) {
            throw new IllegalStateException("StorageManager.init was not called");
        }
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String get(String key) {
        return prefs().getString(key, null);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
