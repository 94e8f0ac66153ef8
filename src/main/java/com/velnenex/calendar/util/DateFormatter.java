/*
 * Collects date helpers: weekday labels, pattern formatting and parsing with Locale.CHINA, copies
 * truncated to midnight, and Joda-Time periods built from calendar fields. Day differences and
 * comparisons go to CalendarDateUtil, so both classes count days the same way. The methods return
 * new objects and leave the Calendar passed in unchanged.
 */
package com.velnenex.calendar.util;

import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and day arithmetic of the calendar.
 */
public class DateFormatter {

    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /** Weekday label of the day, e.g. "周一". */
    public static String format(Calendar calendar) {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes the array
        // starting at "周日".
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** Parses text with the pattern; 0 when it does not parse. */
    public static long parseToLong(String text, String pattern) {
        try {
            // Both unparsable text and null text end in the 0 result.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** A new Calendar at 00:00 of the same day. */
    public static Calendar startOfDay(Calendar calendar) {
        // Clones first, so the argument keeps its time of day.
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    public static Calendar truncateToDay(Calendar calendar) {
        return startOfDay(calendar);
    }

    public static Calendar setToZeroClock(Calendar calendar) {
        return startOfDay(calendar);
    }

    public static Calendar toCalendar(Calendar calendar) {
        // null passes through as null instead of failing in clone.
        return calendar == null ? null : startOfDay(calendar);
    }

    public static Calendar toCalendar(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return startOfDay(c);
    }

    /** Days from a to b (b - a), by calendar day. */
    public static int daysBetween(Calendar a, Calendar b) {
        return CalendarDateUtil.daysBetween(a, b);
    }

    /** True when day a is on or after day b. */
    public static boolean isNotBefore(Calendar a, Calendar b) {
        return CalendarDateUtil.compareDays(a, b) >= 0;
    }

    public static Date addDays(Calendar calendar, int days) {
        Calendar c = (Calendar) calendar.clone();
        c.add(Calendar.DAY_OF_YEAR, days);
        return c.getTime();
    }

    /** Page index of the current month counted from the month of base (CalendarFragment pager). */
    public static int getMonthIndex(Calendar base) {
        Calendar now = Calendar.getInstance();
        // Both months are 0-based: with base in November (10) and now in February (1) of the next
        // year, 1 * 12 + 1 - 10 gives page 3.
        return (now.get(Calendar.YEAR) - base.get(Calendar.YEAR)) * 12
                + now.get(Calendar.MONTH) - base.get(Calendar.MONTH);
    }

    public static Period getPeriod(Calendar from, Calendar to, PeriodType type) {
        // Only the year, month and day fields are taken, so the time of day never shifts the
        // result.
        return new Period(LocalDate.fromCalendarFields(from), LocalDate.fromCalendarFields(to), type);
    }

    public static Period periodBetween(Calendar from, Calendar to, PeriodType type) {
        return getPeriod(from, to, type);
    }

    /** Whole months from the day to today. */
    public static int getMonthAge(Calendar birthday) {
        if (birthday == null) {
            return 0;
        }
        // Counts only whole months up to today; a day less than a month ago gives 0, as does a
        // null birthday.
        return getPeriod(birthday, Calendar.getInstance(), PeriodType.months()).getMonths();
    }
}
