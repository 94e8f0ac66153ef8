/*
 * Holds null-tolerant string checks, regex checks on trimmed input, and org.json reads that fall
 * back to 0, "" or null instead of throwing.
 */
package com.velnenex.app.common.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Text checks and lenient JSON field reads.
 */
public class StringUtils {
    /**
     * Needs at least one dot after the @: a.b+c@x-y.com matches, a@b does not.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern CODE = Pattern.compile("^\\d{4,6}$");

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        // Two nulls count as equal.
        return a == null ? b == null : a.equals(b);
    }

    /** Length where a character outside ASCII counts 2. */
    public static int getCharCount(String s) {
        if (s == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            // Example: "a中b" gives 1 + 2 + 1 = 4; a character beyond the BMP is two surrogate
            // chars, so it counts 4.
            count += s.charAt(i) < 128 ? 1 : 2;
        }
        return count;
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhoneNumber(String s) {
        return s != null && PHONE.matcher(s.trim()).matches();
    }

    /** A verification code: 4 to 6 digits. */
    public static boolean isValidCode(String s) {
        // 12345 passes, while 123 and 1234567 fail; surrounding spaces are trimmed first.
        return s != null && CODE.matcher(s.trim()).matches();
    }

    public static int getInt(JSONObject json, String key) {
        // optInt also converts numeric strings, so "12" gives 12; a missing or non-numeric value
        // gives 0.
        return json == null ? 0 : json.optInt(key, 0);
    }

    public static int getIntValue(JSONObject json, String key) {
        return getInt(json, key);
    }

    /** The field as text; "" when missing or null. */
    public static String getString(JSONObject json, String key) {
        // The isNull check makes a JSON null come back as "" rather than whatever optString makes
        // of it.
        if (json == null || !json.has(key) || json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }

    /** The strings as a JSON array; null when there are none. */
    public static JSONArray toJsonArray(List<String> list) {
        // An empty list gives an empty array, not null.
        if (list == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (String s : list) {
            array.put(s);
        }
        return array;
    }
}
