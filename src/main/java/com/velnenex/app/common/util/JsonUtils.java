/*
 * Copies map entries into an org.json JSONObject; a null map yields an empty object, printed as
 * {}.
 */
package com.velnenex.app.common.util;

import org.json.JSONObject;

import java.util.Map;

/**
 * Maps to JSON.
 */
public class JsonUtils {
    public static JSONObject toJsonObject(Map<String, ?> map) {
        JSONObject json = new JSONObject();
        if (map != null) {
            // The try wraps the whole loop, so a failing put ends the copying and the entries
            // already put are returned.
            try {
                for (Map.Entry<String, ?> e : map.entrySet()) {
                    json.put(e.getKey(), e.getValue());
                }
            } catch (Exception ignored) {
                // keys are never null in the callers' maps
            }
        }
        return json;
    }

    public static String toJsonString(Map<String, ?> map) {
        return toJsonObject(map).toString();
    }
}
