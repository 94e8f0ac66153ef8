/*
 * Holds one day's baby symptom ids and custom names, and converts them to and from a JSONObject
 * with the keys "symptoms" and "custom". The ids travel as comma-joined text, made by getIntBaby
 * and read back by SymptomModel.parseIds.
 */
package com.velnenex.calendar.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Baby symptoms of a day: chosen ids (see babaSymptom.json) and own names (JSON array text).
 */
public class SymptomBabyModel {
    private int[] babySymptoms = new int[0];
    private String sympCustom = "[]";

    public SymptomBabyModel() {
    }

    public SymptomBabyModel(int[] babySymptoms, String sympCustom) {
        // Null inputs become an empty array and "[]", so the getters never return null for objects
        // built here.
        this.babySymptoms = babySymptoms == null ? new int[0] : babySymptoms;
        this.sympCustom = sympCustom == null ? "[]" : sympCustom;
    }

    public int[] getBabySymptoms() {
        return babySymptoms;
    }

    /** Ids joined with commas, as stored and traced. */
    public String getIntBaby() {
        // Example: ids {2, 5, 9} give "2,5,9", and an empty array gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < babySymptoms.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(babySymptoms[i]);
        }
        return sb.toString();
    }

    public String getSympCustom() {
        return sympCustom;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("symptoms", getIntBaby());
        o.put("custom", sympCustom);
        return o;
    }

    /**
     * A null object gives null. A missing "symptoms" reads as "" and becomes no ids, and a missing
     * "custom" becomes "[]". An id part that is not a number makes parseIds throw a
     * NumberFormatException.
     */
    public static SymptomBabyModel fromJSONObject(JSONObject o) {
        if (o == null) {
            return null;
        }
        return new SymptomBabyModel(SymptomModel.parseIds(o.optString("symptoms")), o.optString("custom", "[]"));
    }
}
