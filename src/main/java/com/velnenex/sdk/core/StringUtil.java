/*
 * Null-tolerant text checks plus number parsers that never throw. parseInt and parseLong first try
 * an exact integer, then fall back to a double and cast it, and give 0 for blank or unparsable
 * text. parseTime reuses parseLong for digit-only input and otherwise reads a date-time pattern.
 * Trimming uses String.trim, so only characters up to U+0020 count as padding.
 */
package com.velnenex.sdk.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * String checks and lenient number parsing (null and bad input give 0 / false).
 */
public class StringUtil {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** Empty or only whitespace. */
    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    /** Empty, or the text "null". */
    public static boolean isNull(String s) {
        // isEmpty sees the untrimmed text, so "   " is not null here: it is not empty, and it
        // trims to "", not "null".
        return isEmpty(s) || "null".equalsIgnoreCase(s.trim());
    }

    public static int parseInt(String s) {
        if (isBlank(s)) {
            return 0;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            try {
                // Decimal and exponent forms land here and are truncated toward zero: "3.7" gives
                // 3, "-3.7" gives -3 and "1e3" gives 1000. Values past the int range clamp to
                // Integer.MAX_VALUE or MIN_VALUE, and "NaN" gives 0.
                return (int) Double.parseDouble(s.trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    public static long parseLong(String s) {
        if (isBlank(s)) {
            return 0;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(s.trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    /** A number as is, or a "yyyy-MM-dd HH:mm:ss" time in milliseconds; 0 when neither. */
    public static long parseTime(String s) {
        if (isBlank(s)) {
            return 0;
        }
        String t = s.trim();
        // Digit-only text never reaches the date parser, so a plain millisecond count passes
        // through parseLong unchanged.
        if (t.matches("-?\\d+")) {
            return parseLong(t);
        }
        try {
            // SimpleDateFormat reads in the device's default time zone and is lenient, so
            // out-of-range fields roll over; text after a matched prefix is ignored.
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(t);
            return d == null ? 0 : d.getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean toBoolean(String s) {
        return s != null && ("true".equalsIgnoreCase(s.trim()) || "1".equals(s.trim()));
    }

    public static String valueOf(int value) {
        return String.valueOf(value);
    }

    public static boolean containsSpaceOrNewline(String s) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (Character.isWhitespace(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** True when the text has at least one digit and one letter. */
    public static boolean hasDigitAndLetter(String s) {
        if (s == null) {
            return false;
        }
        boolean digit = false;
        boolean letter = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only ASCII digits and letters count: "abc1" is true, but a CJK name with digits is
            // false.
            if (c >= '0' && c <= '9') {
                digit = true;
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                letter = true;
            }
        }
        return digit && letter;
    }
}
