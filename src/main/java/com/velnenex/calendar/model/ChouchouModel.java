/*
 * Mutable bean for one poop record. Every field defaults to 0 until a setter runs.
 */
package com.velnenex.calendar.model;

/**
 * One baby poop record. datetime is in epoch seconds; color and shape are list positions.
 */
public class ChouchouModel {
    private long datetime;
    private int color;
    private int shape;
    /**
     * Stored as an int flag. Its meaning is set wherever records are read or written.
     */
    private int is_delete;

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getShape() {
        return shape;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    public int getIs_delete() {
        return is_delete;
    }

    public void setIs_delete(int is_delete) {
        this.is_delete = is_delete;
    }
}
