/*
 * Holds one day's pain level and detail text, and converts both to and from a JSONObject with the
 * keys "menalgia" and "json". The tracing flag is only switched by beginTrace and stopTrace and
 * read back through isTracing. Nothing in this class acts on it.
 */
package com.velnenex.calendar.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Period pain of a day: level (menalgia 0 none .. 3 heavy) and the pain details as JSON text.
 */
public class DysmenorrheaModel {
    private int menalgia;
    private String json = "";
    private boolean tracing;

    public DysmenorrheaModel() {
    }

    public DysmenorrheaModel(int menalgia, String json) {
        this.menalgia = menalgia;
        // A null detail text is stored as "", so getJson returns "" rather than null for objects
        // built here.
        this.json = json == null ? "" : json;
    }

    public int getMenalgia() {
        return menalgia;
    }

    public void setMenalgia(int menalgia) {
        this.menalgia = menalgia;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void beginTrace() {
        tracing = true;
    }

    public void stopTrace() {
        tracing = false;
    }

    public boolean isTracing() {
        return tracing;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("menalgia", menalgia);
        o.put("json", json);
        return o;
    }

    /**
     * A null object gives null. A missing "menalgia" reads as 0 and a missing "json" reads as "",
     * so a partial object still yields a model.
     */
    public static DysmenorrheaModel fromJSONObject(JSONObject o) {
        if (o == null) {
            return null;
        }
        return new DysmenorrheaModel(o.optInt("menalgia"), o.optString("json"));
    }
}
