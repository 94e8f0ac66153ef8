/*
 * Pairs a day with its record so the all-records list can show both together.
 */
package com.velnenex.calendar.model;

import java.util.Calendar;

/**
 * One record day in the list of all records.
 */
public class AllRecordModel {
    /**
     * The day the record belongs to.
     */
    public Calendar calendar;
    public CalendarRecordModel record;

    public AllRecordModel(Calendar calendar, CalendarRecordModel record) {
        this.calendar = calendar;
        this.record = record;
    }
}
