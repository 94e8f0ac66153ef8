/*
 * Bean for one stacked-chart column: its day, its position index, and a top and a bottom value.
 * All numeric fields default to 0 until set.
 */
package com.velnenex.calendar.model;

/**
 * One column of a stacked chart: top and bottom values for a day.
 */
public class StackedColumnModel {
    private long calendar;
    /**
     * Position of the column, kept apart from the day value.
     */
    private int index;
    private float topValue;
    private float bottomValue;

    public long getCalendar() {
        return calendar;
    }

    public void setCalendar(long calendar) {
        this.calendar = calendar;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public float getTopValue() {
        return topValue;
    }

    public void setTopValue(float topValue) {
        this.topValue = topValue;
    }

    public float getBottomValue() {
        return bottomValue;
    }

    public void setBottomValue(float bottomValue) {
        this.bottomValue = bottomValue;
    }
}
