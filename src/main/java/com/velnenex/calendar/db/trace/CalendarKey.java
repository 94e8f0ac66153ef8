/*
 * Wraps a Calendar as a map key after normalising it through CalendarDateUtil, so different
 * instances for the same normalised moment find the same entry. A null argument becomes the
 * current time.
 */
package com.velnenex.calendar.db.trace;

import com.velnenex.calendar.util.CalendarDateUtil;

import java.util.Calendar;

public class CalendarKey {
    private Calendar calendar;

    public CalendarKey(Calendar calendar) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        this.calendar = CalendarDateUtil.normalize(calendar);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CalendarKey that = (CalendarKey) o;
        if (calendar != null) {
            return calendar.equals(that.calendar);
        } else {
            return that.calendar == null;
        }
    }

    @Override
    public int hashCode() {
        // Truncates the milliseconds to int. Calendars equal under equals share a time, so their
        // hashes agree.
        return calendar != null ? (int) calendar.getTimeInMillis() : 0;
    }
}
