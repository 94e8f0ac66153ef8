/*
 * Caches the current user's periods from MenstrualDatabase and answers the calendar's day
 * questions: which period covers a day, which cycle a day belongs to, and whether that day is in a
 * running period, an ended one or its last day. Every write goes through the database and then
 * drops the cached list, so the next getMenstrualList reads it again. reload also drops the
 * database, so the next db() builds a new one for the next user. Open periods are given the usual
 * length from CalendarSettings, and PregnancyManager decides whether periods after a pregnancy
 * count.
 */
package com.velnenex.calendar.mananger;

import android.content.Context;

import com.velnenex.calendar.controller.IdentifyController;
import com.velnenex.calendar.db.MenstrualDatabase;
import com.velnenex.calendar.model.MenstrualModel;
import com.velnenex.calendar.model.PregnancyModel;
import com.velnenex.calendar.util.CalendarDateUtil;
import com.velnenex.calendar.util.DateFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The recorded periods of the current user (MenstrualDatabase), newest first, and the period
 * questions the screens ask.
 */
public class MenstrualManager {
    /** getState: the day is in a period that has ended / is the last day of an ended period. */
    public static final int STATE_FINISHED = 1;
    public static final int STATE_END_DAY = -100;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_NONE = 0;

    private final Context context;
    private final CalendarSettings settings;
    private final PregnancyManager pregnancyManager;
    private MenstrualDatabase database;
    /**
     * Cached rows in database order, newest first; null means they are read again on the next
     * getMenstrualList.
     */
    private List<MenstrualModel> menstruals;
    private boolean isEndSet;

    public MenstrualManager(Context context, CalendarSettings settings, PregnancyManager pregnancyManager) {
        this.context = context;
        this.settings = settings;
        this.pregnancyManager = pregnancyManager;
    }

    private synchronized MenstrualDatabase db() {
        if (database == null) {
            database = new MenstrualDatabase(context);
        }
        return database;
    }

    /** Forgets the cached rows and the database of the previous user. */
    public synchronized void reload() {
        menstruals = null;
        database = null;
    }

    public synchronized List<MenstrualModel> getMenstrualList() {
        if (menstruals == null) {
            menstruals = db().getMenstruals();
        }
        // The view wraps the cached list; after a write replaces the cache, a view handed out
        // earlier still shows the old rows.
        return Collections.unmodifiableList(menstruals);
    }

    /** Adds a period (end may be null while it runs). */
    public synchronized void addPeriod(Calendar start, Calendar end) {
        db().insertMenstrual(new MenstrualModel(DateFormatter.startOfDay(start),
                end == null ? null : DateFormatter.startOfDay(end)));
        // Dropping the cache makes the next read include the new row.
        menstruals = null;
    }

    /** Ends (or reopens, with a null end) the period starting on that day; the change is traced. */
    public synchronized void updatePeriodEnd(Calendar start, Calendar end) {
        Calendar newEnd = end == null ? null : DateFormatter.startOfDay(end);
        // The loop also changes the models already handed out, so a screen holding them shows the
        // new end before the list is read again.
        for (MenstrualModel m : getMenstrualList()) {
            if (CalendarDateUtil.isSameDay(m.getStartCalendar(), start)) {
                m.setEndCalendar(newEnd);
            }
        }
        db().updateMenstrualEnd(DateFormatter.startOfDay(start), newEnd);
        menstruals = null;
    }

    public synchronized boolean deletePeriod(Calendar start) {
        // The cache is dropped even when nothing was deleted; ok carries the database's answer.
        boolean ok = db().deleteMenstrual(DateFormatter.startOfDay(start));
        menstruals = null;
        return ok;
    }

    public synchronized void clearAll() {
        db().deleteAll();
        menstruals = null;
    }

    public boolean hasPeriodRecord() {
        return !getMenstrualList().isEmpty();
    }

    public boolean hasMenstrual() {
        return hasPeriodRecord();
    }

    /**
     * True when the periods can be used again after pregnancies: none has ended yet, or a period
     * started after the last one ended.
     */
    public boolean hasPeriodAfterPregnancy() {
        // Only the end of the latest ended pregnancy matters; an open one has no end yet.
        Calendar end = pregnancyManager.getLastPregnancyEndDate();
        if (end == null) {
            return true;
        }
        for (MenstrualModel m : getMenstrualList()) {
            // Strictly after: a period starting on the pregnancy's end day does not count.
            if (CalendarDateUtil.compareDays(m.getStartCalendar(), end) > 0) {
                return true;
            }
        }
        return false;
    }

    public boolean hasMenstrualAfterPregnancyEnd() {
        return hasPeriodAfterPregnancy();
    }

    /** Start of the newest period (a copy), or null. */
    public Calendar getLastPeriodStartDate() {
        List<MenstrualModel> list = getMenstrualList();
        // The list is newest first, so index 0 holds the newest start; the clone keeps callers
        // from moving the cached date.
        return list.isEmpty() ? null : (Calendar) list.get(0).getStartCalendar().clone();
    }

    public long getLastPeroidStartTime() {
        Calendar c = getLastPeriodStartDate();
        // 0 stands for no period; PregnancyManager.isPregnancyPossible treats a time of 0 or less
        // as impossible.
        return c == null ? 0 : c.getTimeInMillis();
    }

    /** The period whose days contain the day (an open period lasts the usual period length). */
    public MenstrualModel getMenstrualAt(Calendar day) {
        // The first match wins, so if ranges overlap, the newer period is returned.
        for (MenstrualModel m : getMenstrualList()) {
            if (CalendarDateUtil.isBetween(m.getStartCalendar(), endOf(m), day)) {
                return m;
            }
        }
        return null;
    }

    /** The period of the cycle holding the day: the newest one starting on or before it. */
    public MenstrualModel getMenstrualModel(Calendar day) {
        for (MenstrualModel m : getMenstrualList()) {
            // Relies on newest-first order: the first start on or before the day is the newest
            // such start. Example: with periods starting Mar 1 and Feb 1, Feb 20 gives the Feb 1
            // period, and a day before Feb 1 gives null.
            if (CalendarDateUtil.compareDays(m.getStartCalendar(), day) <= 0) {
                return m;
            }
        }
        return null;
    }

    /** Periods starting within from..to. */
    public List<MenstrualModel> getMenstrualsBetween(Calendar from, Calendar to) {
        List<MenstrualModel> list = new ArrayList<MenstrualModel>();
        for (MenstrualModel m : getMenstrualList()) {
            // Only the start is tested; a period beginning before from but running into the range
            // is left out.
            if (CalendarDateUtil.isBetween(from, to, m.getStartCalendar())) {
                list.add(m);
            }
        }
        return list;
    }

    /** Last day of the period: its end, or start + usual length - 1 while it runs. */
    public Calendar endOf(MenstrualModel m) {
        if (m.getEndCalendar() != null) {
            return m.getEndCalendar();
        }
        // Example: a running period from Mar 1 with a usual length of 5 ends on Mar 5; the clone
        // leaves the stored start unchanged.
        Calendar end = (Calendar) m.getStartCalendar().clone();
        end.add(Calendar.DAY_OF_YEAR, settings.getPeriodDuration() - 1);
        return end;
    }

    /** 1 in an ended period, -100 on its last day, 2 in a running period, 0 otherwise. */
    public int getState(Calendar day) {
        // Example, a period from Mar 1 to Mar 5: Mar 3 gives 1, Mar 5 gives -100 and Mar 6 gives
        // 0; a running period from Mar 1 gives 2 on each of its counted days.
        MenstrualModel m = getMenstrualAt(day);
        if (m == null) {
            return STATE_NONE;
        }
        if (m.getEndCalendar() == null) {
            return STATE_RUNNING;
        }
        return CalendarDateUtil.isSameDay(m.getEndCalendar(), day) ? STATE_END_DAY : STATE_FINISHED;
    }

    /**
     * Adds the period that follows a pregnancy: start and end (either may be null).
     */
    public void addMenstrual(Calendar start, Calendar end) {
        // A null start is ignored without a write, so the cache stays as it was.
        if (start != null) {
            addPeriod(start, end);
        }
    }

    public void setIsEndSet(boolean isEndSet) {
        this.isEndSet = isEndSet;
    }

    public boolean isEndSet() {
        return isEndSet;
    }

    public void saveYimaScoreShowFlag() {
        settings.putBoolean("yima_score_shown", true);
    }

    public boolean isMenstrualMode() {
        // Reads the identity setting directly; a running pregnancy takes a normal user out of
        // menstrual mode.
        int mode = settings.getInt("identify", IdentifyController.NORMAL);
        return mode == IdentifyController.NORMAL && !pregnancyManager.isPregnant();
    }

    public boolean isPregnancyMode() {
        return settings.getInt("identify", IdentifyController.NORMAL) == IdentifyController.PREGNANCY_BABY || pregnancyManager.isPregnant();
    }

    public boolean isPrepareMode() {
        return settings.getInt("identify", IdentifyController.NORMAL) == IdentifyController.PREGNANCY_PREPARE;
    }

    /** Periods that start inside a pregnancy do not count. */
    boolean inPregnancy(Calendar day) {
        // Each pregnancy is tested from its start through its end, which is the real end or the
        // due date.
        for (PregnancyModel p : pregnancyManager.getPregnancyList()) {
            if (CalendarDateUtil.isBetween(p.getCalendarStart(), p.getCalendarEnd(), day)) {
                return true;
            }
        }
        return false;
    }
}
