/*
 * Compares calendar days and formats times with fixed patterns; each format call builds its own
 * SimpleDateFormat with Locale.US, so no formatter is shared across threads and digits stay ASCII.
 */
package com.velnenex.app.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day comparisons and date text.
 */
public class DateUtils {
    public static boolean isSameDay(Calendar a, Calendar b) {
        // Compares year and day-of-year in each Calendar's own zone; either argument being null
        // gives false.
        return a != null && b != null
                && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public static String formatMillis(long millis) {
        // Formats in the JVM default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /** "yyyy-MM-dd"; "" for none. */
    public static String getYearCalendar(Calendar calendar) {
        if (calendar == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }
}
