/*
 * Answers day questions for the calendar. Every comparison first reduces both Calendars to a day
 * number. getPeriodType classifies a day by checking pregnancies first, then the 42-day recovery
 * after a finished pregnancy, and only then the cycle from CalendarController's CycleManager.
 * isFertileDay and isSafeDay build on getPeriodType to say which day of a window a given day is.
 * Several methods are plain aliases of daysBetween and compareDays.
 */
package com.velnenex.calendar.util;

import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.mananger.CycleManager;
import com.velnenex.calendar.model.MenstrualModel;
import com.velnenex.calendar.model.PregnancyModel;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Day comparisons and the cycle classification of a day. Day differences count calendar days
 * (daysBetween(a, b) = b - a).
 */
public class CalendarDateUtil {

    /** Week starts on Monday when true (set by the calendar screen). */
    public static boolean weekAscending = false;

    /** Day types (getDayType / getPeriodType). */
    public static final int TYPE_UNKNOWN = -2;
    /**
     * getPeriodType returns CycleManager.getDayStatus's value unchanged, so codes 0 to 3 come from
     * there with this numbering.
     */
    public static final int TYPE_SAFE = 0;
    public static final int TYPE_FERTILE = 1;
    public static final int TYPE_PERIOD = 2;
    public static final int TYPE_OVULATION = 3;
    public static final int TYPE_PREGNANCY = 4;
    public static final int TYPE_RECOVERY = 5;

    /** Days a mother is in recovery (恢复期) after a pregnancy ends. */
    public static final int RECOVERY_DAYS = 42;

    /**
     * Rebuilds the day's year, month and day as midnight UTC. The millisecond value is then an
     * exact multiple of 86400000, so the division gives a whole day count that ignores the
     * caller's time of day, time zone and daylight-saving shifts; days before 1970 give exact
     * negative numbers too.
     */
    static long dayNumber(Calendar c) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis() / 86400000L;
    }

    public static Calendar getCalendar(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // The month argument is 1-based while Calendar's is 0-based, so month 3 is stored as 2;
        // clear() zeroes the time fields, so the result is midnight local time.
        c.set(year, month - 1, day);
        return c;
    }

    /** A day-truncated copy. */
    public static Calendar normalize(Calendar calendar) {
        return DateFormatter.startOfDay(calendar);
    }

    public static void refreshCache() {
        CalendarController.getInstance().refresh(true);
    }

    public static boolean isSameDay(Calendar a, Calendar b) {
        // A null on either side gives false, so an unknown day never matches.
        if (a == null || b == null) {
            return false;
        }
        return dayNumber(a) == dayNumber(b);
    }

    public static int daysBetween(Calendar a, Calendar b) {
        // Positive when b is later: with a on the 1st and b on the 4th of the same month, 4 - 1
        // gives 3; the order also makes it negative when b is earlier.
        return (int) (dayNumber(b) - dayNumber(a));
    }

    public static int getDaysBetween(Calendar a, Calendar b) {
        return daysBetween(a, b);
    }

    public static int getDayOffset(Calendar a, Calendar b) {
        return daysBetween(a, b);
    }

    /** Like compareTo by day: negative when a is before b. */
    public static int compareDays(Calendar a, Calendar b) {
        return Long.signum(dayNumber(a) - dayNumber(b));
    }

    public static int compareDay(Calendar a, Calendar b) {
        return compareDays(a, b);
    }

    /** True when day b is after day a. */
    public static boolean isAfterDay(Calendar a, Calendar b) {
        // Note the argument order: the result is true when b, not a, is the later day, and false
        // when both fall on the same day.
        return dayNumber(b) > dayNumber(a);
    }

    public static boolean isAfterToday(Calendar calendar) {
        return dayNumber(calendar) > dayNumber(Calendar.getInstance());
    }

    /** True when day value is within start..end (both included); a null end means only start. */
    public static boolean isBetween(Calendar start, Calendar end, Calendar value) {
        if (start == null || value == null) {
            return false;
        }
        long v = dayNumber(value);
        long s = dayNumber(start);
        // With end null the range shrinks to the single day start, so a one-day item matches only
        // that day.
        long e = end == null ? s : dayNumber(end);
        return v >= s && v <= e;
    }

    public static boolean inRange(int low, int high, int value) {
        return value >= low && value <= high;
    }

    public static boolean isInMenstrual(Calendar calendar, MenstrualModel model) {
        return model != null && isBetween(model.getStartCalendar(), model.getEndCalendar(), calendar);
    }

    private static CycleManager cycle() {
        return CalendarController.getInstance().getCycleManager();
    }

    /** True when the day is in the recovery time after an ended pregnancy. */
    public static boolean isRecoveryDay(Calendar calendar) {
        List<PregnancyModel> list = CalendarController.getInstance().getPregnancyManager().getPregnancyList();
        // Only pregnancies with a finish day count. Days 1 to 42 after that day are recovery; the
        // finish day itself gives d = 0 and is not.
        for (PregnancyModel p : list) {
            if (p.getCalendarFinish() != null) {
                int d = daysBetween(p.getCalendarFinish(), calendar);
                if (d > 0 && d <= RECOVERY_DAYS) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isInRecoveryPeriod() {
        return isRecoveryDay(Calendar.getInstance());
    }

    /** Pregnancy chance is 0 while pregnant or in recovery. */
    public static boolean isPregnancyRateZero() {
        return CalendarController.getInstance().getPregnancyManager().isPregnant() || isInRecoveryPeriod();
    }

    public static int getDayType(Calendar calendar) {
        return getPeriodType(calendar, CalendarController.getInstance().getPregnancyManager().getPregnancyList());
    }

    /** Type of the day: -2 unknown, 0 safe, 1 fertile, 2 period, 3 ovulation, 4 pregnancy, 5 recovery. */
    public static int getPeriodType(Calendar calendar, List<PregnancyModel> pregnancies) {
        // Order matters: a pregnancy span wins over recovery, and both win over the cycle, so a
        // day inside a listed pregnancy is never reported as fertile or safe.
        if (pregnancies != null) {
            for (PregnancyModel p : pregnancies) {
                if (isBetween(p.getCalendarStart(), p.getCalendarEnd(), calendar)) {
                    return TYPE_PREGNANCY;
                }
            }
        }
        if (isRecoveryDay(calendar)) {
            return TYPE_RECOVERY;
        }
        CycleManager cycle = cycle();
        // Without any cycle records there is nothing to predict from, so the day is TYPE_UNKNOWN
        // (-2).
        if (!cycle.hasRecords()) {
            return TYPE_UNKNOWN;
        }
        return cycle.getDayStatus(calendar);
    }

    /**
     * True when the day is the n-th day (1-based) of the fertile window, which starts 5 days
     * before the ovulation day.
     */
    public static boolean isFertileDay(Calendar calendar, int n, List<PregnancyModel> pregnancies) {
        if (getPeriodType(calendar, pregnancies) != TYPE_FERTILE) {
            return false;
        }
        Calendar ovulation = cycle().getOvulationDay(calendar);
        // Counting starts 5 days before ovulation: a day 5 days earlier has daysBetween = -5, and
        // -5 + 6 = 1, the first day; 3 days earlier gives 3. A null ovulation day gives false.
        return ovulation != null && daysBetween(ovulation, calendar) + 6 == n;
    }

    /** True when the day is the n-th day (1-based) of a safe stretch, counted from its start. */
    public static boolean isSafeDay(Calendar calendar, int n, List<PregnancyModel> pregnancies) {
        if (getPeriodType(calendar, pregnancies) != TYPE_SAFE) {
            return false;
        }
        // Works on a clone, so the caller's Calendar is not moved.
        Calendar prev = (Calendar) calendar.clone();
        // Steps back n - 1 days, each of which must be safe, and then the day before them must not
        // be safe. For n = 3, the day and the two days before it are safe and the third day before
        // is not. n = 1 only checks that the previous day is not safe.
        for (int i = 1; i < n; i++) {
            prev.add(Calendar.DAY_OF_YEAR, -1);
            if (getPeriodType(prev, pregnancies) != TYPE_SAFE) {
                return false;
            }
        }
        prev.add(Calendar.DAY_OF_YEAR, -1);
        return getPeriodType(prev, pregnancies) != TYPE_SAFE;
    }
}
