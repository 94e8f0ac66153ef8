/*
 * Value holder for a calendar-grid day, with the month kept 1-based.
 */
package com.velnenex.calendar.model;

import java.util.Calendar;

/**
 * A plain year / month / day triple of the calendar grid (month 1-12).
 */
public class DateModel {
    private int year;
    private int month;
    private int day;

    public DateModel() {
    }

    public DateModel(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Calendar.MONTH is zero-based, so 1 is added. A Calendar set to January (MONTH 0) gives month
     * 1, and December (11) gives 12.
     */
    public DateModel(Calendar calendar) {
        this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
