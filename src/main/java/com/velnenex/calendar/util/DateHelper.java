/*
 * Formats and parses dates with a pattern the caller gives, under Locale.CHINA, using a new
 * SimpleDateFormat on each call.
 */
package com.velnenex.calendar.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Pattern-first date formatting used by the record traces.
 */
public class DateHelper {
    private static final DateHelper INSTANCE = new DateHelper();

    public static DateHelper getInstance() {
        return INSTANCE;
    }

    public String format(String pattern, Calendar calendar) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(calendar.getTime());
    }

    public Date parse(String pattern, String text) throws ParseException {
        // null text becomes a ParseException at offset 0, so callers handle one exception type for
        // both missing and malformed text.
        if (text == null) {
            throw new ParseException("null date", 0);
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
    }
}
