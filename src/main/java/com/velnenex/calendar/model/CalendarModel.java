/*
 * A plain day cell: fields are set from outside, and the helpers only read the two status codes.
 */
package com.velnenex.calendar.model;

import java.util.Calendar;

/**
 * One day cell of the calendar grid. status: -1 invalid, 0 safe, 1 fertile, 2 period,
 * 3 ovulation day. pregnancyStatus: 0 not pregnant, 1 early, 2 middle, 3 late.
 */
public class CalendarModel {
    public Calendar calendar;
    public int mRow;
    public int status;
    public int pregnancyStatus;
    public CalendarRecordModel record;

    /**
     * Builds a new DateModel from the cell's calendar on every call.
     */
    public DateModel getCustomDate() {
        return new DateModel(calendar);
    }

    /**
     * True for any of the three pregnancy stages.
     */
    public boolean isPregnancy() {
        return pregnancyStatus > 0;
    }

    public boolean isPregnancyEearly() {
        return pregnancyStatus == 1;
    }

    public boolean isPregnancyMiddle() {
        return pregnancyStatus == 2;
    }

    public boolean isPregnancyLater() {
        return pregnancyStatus == 3;
    }
}
