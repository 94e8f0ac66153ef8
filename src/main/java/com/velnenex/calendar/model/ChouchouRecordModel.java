/*
 * Groups one day's poop records in a single list. The count is always taken from that list rather
 * than stored separately.
 */
package com.velnenex.calendar.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The poop records of one day (calendar = that day 00:00 in epoch seconds), newest first.
 */
public class ChouchouRecordModel {
    private long calendar;
    /**
     * Starts empty, so getCount returns 0 before any records are set.
     */
    private List<ChouchouModel> records = new ArrayList<ChouchouModel>();

    public long getCalendar() {
        return calendar;
    }

    public void setCalendar(long calendar) {
        this.calendar = calendar;
    }

    public List<ChouchouModel> getRecords() {
        return records;
    }

    /**
     * The list is kept as given and not copied. A null list makes getCount throw a
     * NullPointerException.
     */
    public void setRecords(List<ChouchouModel> records) {
        this.records = records;
    }

    public int getCount() {
        return records.size();
    }
}
