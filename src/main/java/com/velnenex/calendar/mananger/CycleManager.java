/*
 * Combines the recorded periods from MenstrualManager with the cycle and period lengths from
 * CalendarSettings to tell, for any day, which cycle holds it and how that day is classed.
 * getCycleStart projects the newest period forward by whole cycles, getNextPeriodStart and
 * getOvulationDay build on it, and getDayStatus combines all three. Methods that read
 * getMenstrualList see the running-period ends filled in by withPredictedEnds. findPeriod,
 * getPeriodAt and getMenstrualModel always ask MenstrualManager directly.
 */
package com.velnenex.calendar.mananger;

import com.velnenex.calendar.model.MenstrualModel;
import com.velnenex.calendar.model.PregnancyModel;
import com.velnenex.calendar.util.CalendarDateUtil;
import com.velnenex.calendar.util.DateFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The user's cycle: recorded periods, and from the cycle and period lengths the predicted
 * periods, the ovulation day (14 days before the next period) and the fertile window (5 days
 * before to 4 days after ovulation).
 */
public class CycleManager {
    /**
     * Days from the ovulation day to the next period.
     */
    public static final int LUTEAL_DAYS = 14;
    /**
     * Days past the due date before getPotentialPregnancyTime reports it.
     */
    public static final int LATE_DAYS = 7;

    private final MenstrualManager menstrualManager;
    private final CalendarSettings settings;
    private final PregnancyManager pregnancyManager;

    public CycleManager(MenstrualManager menstrualManager, CalendarSettings settings, PregnancyManager pregnancyManager) {
        this.menstrualManager = menstrualManager;
        this.settings = settings;
        this.pregnancyManager = pregnancyManager;
    }

    /** Periods, newest first. */
    public List<MenstrualModel> getMenstrualList() {
        return menstrualManager.getMenstrualList();
    }

    /**
     * This cycle as the analyses read it: a running period (no end yet) ends where the calendar
     * predicts, start + period length - 1, and not after today.
     */
    public CycleManager withPredictedEnds() {
        // An anonymous subclass that overrides only getMenstrualList, so every inherited method
        // that reads the list sees the filled ends.
        return new CycleManager(menstrualManager, settings, pregnancyManager) {
            @Override
            public List<MenstrualModel> getMenstrualList() {
                List<MenstrualModel> list = new ArrayList<MenstrualModel>();
                for (MenstrualModel m : menstrualManager.getMenstrualList()) {
                    Calendar end = menstrualManager.endOf(m);
                    // A period that already has an end is reused. A running one gets a new model
                    // with the computed end, or with today's midnight while that end is still
                    // ahead.
                    list.add(m.getEndCalendar() != null ? m : new MenstrualModel(m.getStartCalendar(),
                            CalendarDateUtil.isAfterToday(end) ? DateFormatter.startOfDay(Calendar.getInstance()) : end));
                }
                return list;
            }
        };
    }

    public boolean hasRecords() {
        return !getMenstrualList().isEmpty();
    }

    public boolean isPeriodUnknown() {
        return !hasRecords();
    }

    public int getCycleLength() {
        return settings.getCycleLength();
    }

    public int getPeriodLength() {
        return settings.getPeriodDuration();
    }

    public MenstrualModel getLastMenstrualModel() {
        List<MenstrualModel> list = getMenstrualList();
        return list.isEmpty() ? null : list.get(0);
    }

    public MenstrualModel getMenstrualModel(Calendar day) {
        return menstrualManager.getMenstrualModel(day);
    }

    /** Start of the first recorded period (a copy), or null. */
    public Calendar getFirstPeriodStart() {
        List<MenstrualModel> list = getMenstrualList();
        // The list is newest first, so its last element is the oldest period.
        return list.isEmpty() ? null : (Calendar) list.get(list.size() - 1).getStartCalendar().clone();
    }

    /** Start of the newest period (a copy), or null. */
    public Calendar getLatestPeriodStart(List<PregnancyModel> pregnancies) {
        return getLastPeriodStart(pregnancies, true);
    }

    /**
     * Start of the newest period (a copy). Without includeDuringPregnancy, periods that start
     * inside a pregnancy are skipped.
     */
    public Calendar getLastPeriodStart(List<PregnancyModel> pregnancies, boolean includeDuringPregnancy) {
        for (MenstrualModel m : getMenstrualList()) {
            // Returns the first match, which is the newest because the list is newest first; a
            // null pregnancy list skips nothing.
            if (includeDuringPregnancy || !inPregnancy(m.getStartCalendar(), pregnancies)) {
                return (Calendar) m.getStartCalendar().clone();
            }
        }
        return null;
    }

    private static boolean inPregnancy(Calendar day, List<PregnancyModel> pregnancies) {
        if (pregnancies != null) {
            for (PregnancyModel p : pregnancies) {
                if (CalendarDateUtil.isBetween(p.getCalendarStart(), p.getCalendarEnd(), day)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The period of the cycle holding the day: the newest recorded one starting on or before it, or null. */
    public MenstrualModel findPeriod(Calendar day) {
        return menstrualManager.getMenstrualModel(day);
    }

    /** The recorded period holding the day, or null. */
    public MenstrualModel getPeriodAt(Calendar day) {
        return menstrualManager.getMenstrualAt(day);
    }

    /** True when today is in a recorded period. */
    public boolean isInPeriod() {
        return getPeriodAt(Calendar.getInstance()) != null;
    }

    /** The panel opens expanded while nothing is recorded, so the user sees how to start. */
    public boolean shouldExpandPanel() {
        return !hasRecords();
    }

    /**
     * Start of the period of the cycle that holds the day: the last recorded start on or before
     * it, or a predicted start after the newest one. Null before the first record.
     */
    public Calendar getCycleStart(Calendar day) {
        MenstrualModel m = getMenstrualModel(day);
        if (m == null) {
            return null;
        }
        Calendar start = DateFormatter.startOfDay(m.getStartCalendar());
        // Only the newest period is projected. For an older one there is a later recorded start
        // after the day, so its own start is the cycle start.
        if (m == getLastMenstrualModel()) {
            // Counts whole cycles since the newest start. With the start on day 0, a cycle of 28
            // and the day on day 40, this gives 1 cycle and a cycle start on day 28. A cycle
            // length of 0 makes this division throw.
            int cycles = CalendarDateUtil.daysBetween(start, day) / getCycleLength();
            start.add(Calendar.DAY_OF_YEAR, cycles * getCycleLength());
        }
        return start;
    }

    /** Start of the next period after the cycle holding the day (recorded or predicted). */
    public Calendar getNextPeriodStart(Calendar day) {
        Calendar cycleStart = getCycleStart(day);
        if (cycleStart == null) {
            return null;
        }
        List<MenstrualModel> list = getMenstrualList();
        // Walks from oldest to newest, so the first start after cycleStart is the nearest later
        // recorded one.
        for (int i = list.size() - 1; i >= 0; i--) {
            Calendar s = list.get(i).getStartCalendar();
            if (CalendarDateUtil.compareDays(s, cycleStart) > 0) {
                return DateFormatter.startOfDay(s);
            }
        }
        // When no later start is recorded, the next start is predicted one cycle length on: day 28
        // plus 28 gives day 56.
        Calendar next = (Calendar) cycleStart.clone();
        next.add(Calendar.DAY_OF_YEAR, getCycleLength());
        return next;
    }

    /** The predicted start of the next period after today. */
    public Calendar getPredictedPeriodStart() {
        return getNextPeriodStart(Calendar.getInstance());
    }

    /** Ovulation day of the cycle holding the day: 14 days before the next period. */
    public Calendar getOvulationDay(Calendar day) {
        Calendar next = getNextPeriodStart(day);
        if (next == null) {
            return null;
        }
        // A next period on day 56 puts ovulation on day 42.
        next.add(Calendar.DAY_OF_YEAR, -LUTEAL_DAYS);
        return next;
    }

    /** 2 period (recorded or predicted), 3 ovulation day, 1 fertile window, 0 safe, -2 unknown. */
    public int getDayStatus(Calendar day) {
        Calendar cycleStart = getCycleStart(day);
        if (cycleStart == null) {
            return CalendarDateUtil.TYPE_UNKNOWN;
        }
        // Recorded period days take precedence over every prediction.
        if (getPeriodAt(day) != null) {
            return CalendarDateUtil.TYPE_PERIOD;
        }
        MenstrualModel own = getMenstrualModel(day);
        // A cycle start that differs from its record's start means the cycle was projected past
        // the newest period.
        boolean predicted = !CalendarDateUtil.isSameDay(cycleStart, own.getStartCalendar());
        int inCycle = CalendarDateUtil.daysBetween(cycleStart, day);
        // Only projected cycles get predicted period days; with a period length of 5, days 0 to 4
        // of a projected cycle are period days. In a recorded cycle, days after the recorded end
        // fall through to the checks below.
        if (predicted && inCycle < getPeriodLength()) {
            return CalendarDateUtil.TYPE_PERIOD;
        }
        // The number of days after the ovulation day, negative before it.
        int fromOvulation = CalendarDateUtil.daysBetween(getOvulationDay(day), day);
        if (fromOvulation == 0) {
            return CalendarDateUtil.TYPE_OVULATION;
        }
        // With ovulation on day 42, days 37 to 46 other than day 42 are fertile.
        if (fromOvulation >= -5 && fromOvulation <= 4) {
            return CalendarDateUtil.TYPE_FERTILE;
        }
        return CalendarDateUtil.TYPE_SAFE;
    }

    /**
     * When the period is more than a week late (and not pregnant), the day it was due (millis);
     * -1 otherwise.
     */
    public long getPotentialPregnancyTime() {
        MenstrualModel last = getLastMenstrualModel();
        if (last == null || pregnancyManager.isPregnant()) {
            return -1;
        }
        // The due date counts from the newest recorded start only, never from a projected cycle.
        Calendar due = DateFormatter.startOfDay(last.getStartCalendar());
        due.add(Calendar.DAY_OF_YEAR, getCycleLength());
        // A cycle of 30 puts the due date on day 30. On day 38 the period is 8 days late, which
        // exceeds 7, so the due date is returned; on day 37 the result is -1.
        if (CalendarDateUtil.daysBetween(due, Calendar.getInstance()) > LATE_DAYS) {
            return due.getTimeInMillis();
        }
        return -1;
    }
}
