/*
 * Reads and writes strings in the private "calendar_pref" preferences. A missing key reads as "",
 * and saves are applied asynchronously.
 */
package com.velnenex.calendar.util;

import android.content.Context;

/**
 * String preferences of the calendar module.
 */
public class PreUtils {
    private static final String FILE = "calendar_pref";

    public static String getString(String key, Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveString(String key, String value, Context context) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
