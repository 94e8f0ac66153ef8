/*
 * Holds one day's symptom ids, pain level and custom names. getSymptomPartToDB and parseIds turn
 * the ids into comma-joined text and back. toJSONObject and fromJSONObject use that text under the
 * "symptoms" key, with "tongjing" and "custom" alongside. getRecordReal builds readable text by
 * looking each id up in SymptomDescRepository and then appending the custom names from the JSON
 * array text.
 */
package com.velnenex.calendar.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Symptoms of a day: chosen symptom ids (see the symptom.json asset), the pain level
 * (tongjing 0..4) and the user's own symptom names (JSON array text).
 */
public class SymptomModel {
    private int[] symptoms = new int[0];
    private int tongjing;
    private String sympCustom = "[]";

    public SymptomModel() {
    }

    public SymptomModel(int[] symptoms, int tongjing, String sympCustom) {
        // Null ids become an empty array and a null custom text becomes "[]", keeping isEmpty and
        // getRecordReal free of null checks.
        this.symptoms = symptoms == null ? new int[0] : symptoms;
        this.tongjing = tongjing;
        this.sympCustom = sympCustom == null ? "[]" : sympCustom;
    }

    public int[] getSymptoms() {
        return symptoms;
    }

    /** Symptom ids joined with commas, as stored. */
    public String getSymptomPartToDB() {
        // Example: {3, 7, 12} give "3,7,12", and no ids give "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < symptoms.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(symptoms[i]);
        }
        return sb.toString();
    }

    public int getIntTongjing() {
        return tongjing;
    }

    public String getSympCustom() {
        return sympCustom;
    }

    /**
     * The custom text must be exactly "[]". Any other spelling of an empty array, such as "[ ]",
     * counts as not empty.
     */
    public boolean isEmpty() {
        return symptoms.length == 0 && tongjing == 0 && "[]".equals(sympCustom);
    }

    /** Readable text of the day's symptoms. */
    public String getRecordReal(Context context) {
        StringBuilder sb = new StringBuilder();
        // Ids are looked up in their stored order. An id with no matching description adds
        // nothing.
        for (int id : symptoms) {
            String name = null;
            // The scan does not stop at the first match, so if several descriptions share an id,
            // the last one's name is used.
            for (SympDescModel desc : com.velnenex.calendar.mananger.analysis.SymptomDescRepository.getInstance().symptoms) {
                if (desc.id == id) {
                    name = desc.name;
                }
            }
            if (name != null) {
                // "、" is put only between items, never before the first.
                if (sb.length() > 0) {
                    sb.append("、");
                }
                sb.append(name);
            }
        }
        // Custom names follow the known symptoms in array order. If the custom text is not a valid
        // JSON array, the result holds only the looked-up names.
        try {
            JSONArray custom = new JSONArray(sympCustom);
            for (int i = 0; i < custom.length(); i++) {
                if (sb.length() > 0) {
                    sb.append("、");
                }
                sb.append(custom.optString(i));
            }
        } catch (JSONException e) {
            // no custom names
        }
        return sb.toString();
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("symptoms", getSymptomPartToDB());
        o.put("tongjing", tongjing);
        o.put("custom", sympCustom);
        return o;
    }

    /**
     * A null object gives null. Missing keys read as "" for the ids, which gives none, 0 for the
     * pain level, and "[]" for the custom names.
     */
    public static SymptomModel fromJSONObject(JSONObject o) {
        if (o == null) {
            return null;
        }
        return new SymptomModel(parseIds(o.optString("symptoms")), o.optInt("tongjing"), o.optString("custom", "[]"));
    }

    /**
     * Shared with SymptomBabyModel, which is why it is package-private. null or "" gives an empty
     * array.
     */
    static int[] parseIds(String text) {
        if (text == null || text.length() == 0) {
            return new int[0];
        }
        // Each part is trimmed, so "3, 7" gives {3, 7}. An empty or non-numeric part, as in
        // "3,,7", makes parseInt throw a NumberFormatException, which reaches the caller.
        String[] parts = text.split(",");
        int[] ids = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            ids[i] = Integer.parseInt(parts[i].trim());
        }
        return ids;
    }
}
