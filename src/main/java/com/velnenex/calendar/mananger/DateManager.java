/*
 * Keeps the day chosen on the calendar, set to midnight, and falls back to today when no day is
 * chosen.
 */
package com.velnenex.calendar.mananger;

import com.velnenex.calendar.util.DateFormatter;

import java.util.Calendar;

/**
 * Today and the day selected on the calendar.
 */
public class DateManager {
    private Calendar currentDate;

    /** Today at 00:00. */
    public Calendar getToday() {
        return DateFormatter.startOfDay(Calendar.getInstance());
    }

    /** The selected day (today until another day is chosen). */
    public Calendar getCurrentDate() {
        // The clone lets callers move the date without changing the stored selection.
        return currentDate == null ? getToday() : (Calendar) currentDate.clone();
    }

    public void setCurrentDate(Calendar day) {
        // Null clears the selection, so getCurrentDate follows today again, also after midnight.
        currentDate = day == null ? null : DateFormatter.startOfDay(day);
    }
}
