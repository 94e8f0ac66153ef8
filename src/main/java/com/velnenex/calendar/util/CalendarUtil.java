/*
 * Formats a day as fixed-pattern text under Locale.CHINA; a new SimpleDateFormat is made on each
 * call, so no formatter instance is shared between threads.
 */
package com.velnenex.calendar.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarUtil {

    /** "yyyy-MM-dd" of the day, as the pregnancy-odds script reads it. */
    public static String formatDate(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
    }

    /** "yyyyMMdd" key of the day (festival lookup). */
    public static String getDateKey(Calendar calendar) {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(calendar.getTime());
    }
}
