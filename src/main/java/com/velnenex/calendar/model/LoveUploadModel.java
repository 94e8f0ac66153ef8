/*
 * Upload form of a love. It copies LoveModel's method and time into private fields with accessors.
 */
package com.velnenex.calendar.model;

/**
 * A love as sent to the server and to the pregnancy-odds script.
 */
public class LoveUploadModel {
    private int method;
    private long time;

    public LoveUploadModel() {
    }

    /**
     * Copies both values at construction. Later changes to the LoveModel are not reflected, and a
     * null model throws a NullPointerException.
     */
    public LoveUploadModel(LoveModel model) {
        this.method = model.loveMethod;
        this.time = model.loveTime;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
