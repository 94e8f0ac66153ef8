/*
 * Plain data holder for one day of the chart. The public fields are read and written directly, and
 * only mEvaluateDuration is private, behind its getter and setter.
 */
package com.velnenex.calendar.model;

import java.util.Calendar;

/**
 * One day of the love / pregnancy-chance chart.
 */
public class ChartModel {
    public String desc;
    public Calendar mStartCalendar;
    public int period_type;
    public String mDuration;
    public String year_calendar;
    private String mEvaluateDuration;

    /**
     * Returns the same value as the public mDuration field.
     */
    public String getDuration() {
        return mDuration;
    }

    public String getmEvaluateDuration() {
        return mEvaluateDuration;
    }

    public void setmEvaluateDuration(String mEvaluateDuration) {
        this.mEvaluateDuration = mEvaluateDuration;
    }
}
