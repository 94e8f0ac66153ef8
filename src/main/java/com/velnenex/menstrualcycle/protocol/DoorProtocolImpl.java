/*
 * Reads the online switches from the last /door answer, which save() stores as raw JSON in a
 * private preferences file. Every lookup reparses that JSON and scans its items for the first
 * whose type equals the key. getStatus, getValue and getDoorString all build on that one lookup.
 */
package com.velnenex.menstrualcycle.protocol;

import android.content.Context;

import com.meiyou.framework.summer.Protocol;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The online switches ("door"): the last /door answer, kept in the preferences. Each item is
 * {type, status, data}; a key is an item's type.
 */
@Protocol("DoorProtocolKey")
public class DoorProtocolImpl {
    private static final String PREF_NAME = "door_config";
    private static final String KEY_DOOR = "door";

    /** Keeps a /door answer (a JSON array). */
    public static void save(Context context, String doorJson) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(KEY_DOOR, doorJson).apply();
    }

    /**
     * Returns null when nothing has been saved, when no item matches, or when the saved text is
     * not a JSON array.
     */
    private static JSONObject item(Context context, String keyCode) {
        String json = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_DOOR, null);
        if (json == null) {
            return null;
        }
        try {
            JSONArray items = new JSONArray(json);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                // optString turns a numeric type into text, so a type of 5 matches the key "5". An
                // item with no type reads as "" and matches an empty key.
                if (item != null && keyCode.equals(item.optString("type"))) {
                    return item;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean getStatus(Context context, String keyCode, boolean defaultValue) {
        JSONObject item = item(context, keyCode);
        // A missing item or a missing status returns the default. optBoolean also accepts the
        // strings "true" and "false"; any other value gives the default.
        return item == null || !item.has("status") ? defaultValue : item.optBoolean("status", defaultValue);
    }

    public boolean getStatus(Context context, String keyCode) {
        return getStatus(context, keyCode, false);
    }

    public JSONObject getValue(Context context, String keyCode) {
        JSONObject item = item(context, keyCode);
        // Only an object under data counts; an array, a string or a missing data field gives null.
        return item == null ? null : item.optJSONObject("data");
    }

    public String getDoorString(Context context, String keyCode) {
        JSONObject data = getValue(context, keyCode);
        // Gives "" when there is no data object, otherwise the object's compact JSON text.
        return data == null ? "" : data.toString();
    }
}
