/*
 * Holds one pregnancy's start, due and finish Calendars, and orders pregnancies by their start.
 * The end day falls back to the due date while calendarFinish is null, and isFinished reports the
 * same null test.
 */
package com.velnenex.calendar.model;

import java.util.Calendar;

/**
 * One pregnancy: first day, due date (预产期) and the real end day once it is ended.
 */
public class PregnancyModel implements Comparable<PregnancyModel> {
    private long id;
    private Calendar calendarStart;
    private Calendar calendarYuchan;
    private Calendar calendarFinish;

    public PregnancyModel() {
    }

    /**
     * The finish argument may be null for a running pregnancy. All three are stored as given.
     */
    public PregnancyModel(Calendar start, Calendar yuchan, Calendar finish) {
        this.calendarStart = start;
        this.calendarYuchan = yuchan;
        this.calendarFinish = finish;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Calendar getCalendarStart() {
        return calendarStart;
    }

    public void setCalendarStart(Calendar calendarStart) {
        this.calendarStart = calendarStart;
    }

    public Calendar getCalendarYuchan() {
        return calendarYuchan;
    }

    public void setCalendarYuchan(Calendar calendarYuchan) {
        this.calendarYuchan = calendarYuchan;
    }

    /** The real end day, or null while the pregnancy runs. */
    public Calendar getCalendarFinish() {
        return calendarFinish;
    }

    public void setCalendarFinish(Calendar calendarFinish) {
        this.calendarFinish = calendarFinish;
    }

    /** The end day: the real one if set, else the due date. */
    public Calendar getCalendarEnd() {
        return calendarFinish != null ? calendarFinish : calendarYuchan;
    }

    /**
     * Matches getCalendarEnd: true exactly when the real end day, rather than the due date, is
     * used.
     */
    public boolean isFinished() {
        return calendarFinish != null;
    }

    @Override
    public int compareTo(PregnancyModel o) {
        // Sorting is by start millis, ascending. Long.compare avoids the overflow that subtracting
        // millis could cause. Both start Calendars must be set, otherwise this throws a
        // NullPointerException.
        return Long.compare(calendarStart.getTimeInMillis(), o.calendarStart.getTimeInMillis());
    }
}
