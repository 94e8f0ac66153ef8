/*
 * Immutable pair of a day and its poop count. Both values are set once in the constructor and have
 * no setters.
 */
package com.velnenex.calendar.model;

/**
 * Poop count of one day (calendar = that day 00:00 in epoch seconds).
 */
public class ChouchouColumnModel {
    private long calendar;
    private int count;

    public ChouchouColumnModel(long calendar, int count) {
        this.calendar = calendar;
        this.count = count;
    }

    public long getCalendar() {
        return calendar;
    }

    public int getCount() {
        return count;
    }
}
