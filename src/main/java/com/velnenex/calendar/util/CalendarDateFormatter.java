/*
 * Formats the held Calendar as month and day followed by DateFormatter's weekday label; Calendar
 * months are 0-based, hence the + 1.
 */
package com.velnenex.calendar.util;

import java.util.Calendar;

/**
 * "M月d日 周X" text of a day.
 */
public class CalendarDateFormatter {
    private final Calendar calendar;

    public CalendarDateFormatter(Calendar calendar) {
        this.calendar = calendar;
    }

    public String format() {
        return (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日 "
                + DateFormatter.format(calendar);
    }
}
