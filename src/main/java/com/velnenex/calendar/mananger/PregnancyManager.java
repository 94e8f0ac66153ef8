/*
 * Stores the user's pregnancies as a JSON array under the key list, in a preferences file named by
 * user id, and keeps the parsed list in memory. Reads return a copy of the cache. Writes change a
 * copy, then store sorts it, writes it with apply and makes it the new cache. The last entry in
 * sorted order is treated as the current pregnancy: isPregnant, getDueDate and savePregnancy all
 * look at it. Call reload after the user changes, because the cache is not tied to the user id.
 */
package com.velnenex.calendar.mananger;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnenex.calendar.controller.UserController;
import com.velnenex.calendar.model.PregnancyModel;
import com.velnenex.calendar.util.CalendarDateUtil;
import com.velnenex.calendar.util.DateFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * The user's pregnancies (kept per user as JSON in preferences), oldest first. A pregnancy lasts
 * 280 days from its first day to the due date (预产期) unless it is ended earlier.
 */
public class PregnancyManager {
    public static final int PREGNANCY_DAYS = 280;
    public static final int PERIOD_EARLY = 101;
    public static final int PERIOD_MIDDLE = 102;
    public static final int PERIOD_LATE = 103;

    private final Context context;
    /**
     * Sorted cache; null until the first read or after reload.
     */
    private ArrayList<PregnancyModel> pregnancies;

    public PregnancyManager(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        // The file name follows the current user id, so each user keeps separate records.
        return context.getSharedPreferences("calendar_pregnancy_" + UserController.getUserId(context), Context.MODE_PRIVATE);
    }

    public synchronized void reload() {
        pregnancies = null;
    }

    public synchronized ArrayList<PregnancyModel> getPregnancyList() {
        if (pregnancies == null) {
            pregnancies = new ArrayList<PregnancyModel>();
            try {
                // A missing list reads as an empty array; start, yuchan and finish are in
                // milliseconds, with 0 for an unset finish.
                JSONArray a = new JSONArray(prefs().getString("list", "[]"));
                for (int i = 0; i < a.length(); i++) {
                    JSONObject o = a.getJSONObject(i);
                    PregnancyModel p = new PregnancyModel(toCalendar(o.optLong("start")), toCalendar(o.optLong("yuchan")),
                            toCalendar(o.optLong("finish")));
                    pregnancies.add(p);
                }
            } catch (JSONException e) {
                // A malformed entry empties the whole list rather than keeping the entries read so
                // far; the stored text stays as it was.
                pregnancies.clear();
            }
            Collections.sort(pregnancies);
        }
        // A shallow copy: callers may add or remove entries freely, but the models inside are the
        // cached ones.
        return new ArrayList<PregnancyModel>(pregnancies);
    }

    private synchronized void store(ArrayList<PregnancyModel> list) {
        Collections.sort(list);
        JSONArray a = new JSONArray();
        try {
            for (PregnancyModel p : list) {
                JSONObject o = new JSONObject();
                o.put("start", p.getCalendarStart().getTimeInMillis());
                o.put("yuchan", p.getCalendarYuchan().getTimeInMillis());
                // An open pregnancy is written with finish 0, which toCalendar reads back as null.
                o.put("finish", p.getCalendarFinish() == null ? 0 : p.getCalendarFinish().getTimeInMillis());
                a.put(o);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // apply writes in the background, but the cache is set at once, so reads in this process
        // see the change immediately.
        prefs().edit().putString("list", a.toString()).apply();
        pregnancies = list;
    }

    private static Calendar toCalendar(long millis) {
        // 0 is the stored marker for no date.
        if (millis == 0) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    private PregnancyModel last() {
        ArrayList<PregnancyModel> list = getPregnancyList();
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private PregnancyModel findByStart(Calendar start) {
        for (PregnancyModel p : getPregnancyList()) {
            if (CalendarDateUtil.isSameDay(p.getCalendarStart(), start)) {
                return p;
            }
        }
        return null;
    }

    public boolean hasPregnancyRecord() {
        return !getPregnancyList().isEmpty();
    }

    public boolean hasNoPregnancy() {
        return getPregnancyList().isEmpty();
    }

    /** A pregnancy runs today: started, not ended, due date not passed. */
    public boolean isPregnant() {
        PregnancyModel p = last();
        // A due date that has passed without an end counts as not pregnant, though the record
        // stays open.
        return p != null && !p.isFinished()
                && CalendarDateUtil.isBetween(p.getCalendarStart(), p.getCalendarYuchan(), Calendar.getInstance());
    }

    public Calendar getLastPregnancyStartDate() {
        PregnancyModel p = last();
        return p == null ? null : (Calendar) p.getCalendarStart().clone();
    }

    /** End day of the last ended pregnancy, or null when none has ended. */
    public Calendar getLastPregnancyEndDate() {
        ArrayList<PregnancyModel> list = getPregnancyList();
        // Scans from the newest, so an open last pregnancy is skipped and the latest ended one is
        // found.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).isFinished()) {
                return (Calendar) list.get(i).getCalendarFinish().clone();
            }
        }
        return null;
    }

    /** End (real end or due date) of the pregnancy starting on that day, null if none. */
    public Calendar getPregnancyEndDate(Calendar start) {
        PregnancyModel p = start == null ? null : findByStart(start);
        return p == null ? null : (Calendar) p.getCalendarEnd().clone();
    }

    /** First day of a pregnancy with that due date: 280 days before. */
    public Calendar getPregnancyStartDate(Calendar dueDate) {
        Calendar start = DateFormatter.startOfDay(dueDate);
        // Example: a due date of Oct 8 gives a start 280 days earlier, Jan 1 of the same year when
        // it is not a leap year.
        start.add(Calendar.DAY_OF_YEAR, -PREGNANCY_DAYS);
        return start;
    }

    /** Due date of the running pregnancy, or null. */
    public Calendar getDueDate() {
        PregnancyModel p = last();
        // An ended last pregnancy gives null, so a due date is given only while the last record is
        // open.
        return p == null || p.isFinished() ? null : (Calendar) p.getCalendarYuchan().clone();
    }

    /** 101 weeks 1-12, 102 weeks 13-27, 103 from week 28; 0 when not pregnant. */
    public int getPregnancyPeriod() {
        if (!isPregnant()) {
            return 0;
        }
        // days counts from the first day: 0 to 83 is early, 84 to 188 is middle and 189 on is
        // late; for example, day 100 gives 102.
        int days = CalendarDateUtil.daysBetween(last().getCalendarStart(), Calendar.getInstance());
        if (days < 12 * 7) {
            return PERIOD_EARLY;
        } else if (days < 27 * 7) {
            return PERIOD_MIDDLE;
        }
        return PERIOD_LATE;
    }

    /** True when the day is within 42 days after an ended pregnancy. */
    public boolean isPostpartum(Calendar day) {
        for (PregnancyModel p : getPregnancyList()) {
            if (p.isFinished()) {
                // d > 0 leaves out the end day itself; the day after the end is day 1 of the
                // recovery window.
                int d = CalendarDateUtil.daysBetween(p.getCalendarFinish(), day);
                if (d > 0 && d <= CalendarDateUtil.RECOVERY_DAYS) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A late period at that time could be a pregnancy: none is recorded since then. */
    public boolean isPregnancyPossible(long time) {
        // A time of 0, as returned when no period is recorded, rules it out, and so does a running
        // pregnancy.
        if (time <= 0 || isPregnant()) {
            return false;
        }
        PregnancyModel p = last();
        // Possible when no pregnancy exists or when the latest one started before that time.
        return p == null || p.getCalendarStart().getTimeInMillis() < time;
    }

    /**
     * Saves a pregnancy. A running (not ended) last pregnancy is replaced, so editing the due
     * date keeps one record.
     */
    public synchronized void savePregnancy(Calendar start, Calendar dueDate) {
        ArrayList<PregnancyModel> list = getPregnancyList();
        PregnancyModel p = list.isEmpty() ? null : list.get(list.size() - 1);
        // Example: an open pregnancy with a wrong due date is replaced by the new dates, while an
        // ended last one stays and the new one is appended.
        if (p != null && !p.isFinished()) {
            list.remove(p);
        }
        list.add(new PregnancyModel(DateFormatter.startOfDay(start), DateFormatter.startOfDay(dueDate), null));
        store(list);
    }

    public synchronized boolean deletePregnancy(Calendar start) {
        ArrayList<PregnancyModel> list = getPregnancyList();
        PregnancyModel p = start == null ? null : findByStart(start);
        if (p == null) {
            return false;
        }
        // Removes only the first entry with that start day from the copy; store then writes the
        // rest.
        for (int i = 0; i < list.size(); i++) {
            if (CalendarDateUtil.isSameDay(list.get(i).getCalendarStart(), start)) {
                list.remove(i);
                break;
            }
        }
        store(list);
        return true;
    }

    /** Ends the pregnancy that started on start at end; false when there is none or end is before start. */
    public synchronized boolean endPregnancy(Calendar start, Calendar end) {
        ArrayList<PregnancyModel> list = getPregnancyList();
        for (PregnancyModel p : list) {
            if (CalendarDateUtil.isSameDay(p.getCalendarStart(), start)) {
                // Ending on the start day is allowed; only an earlier end is refused, and nothing
                // is written.
                if (CalendarDateUtil.compareDays(end, start) < 0) {
                    return false;
                }
                // The list is a shallow copy, so this also changes the cached model; store then
                // saves the list and caches it again.
                p.setCalendarFinish(DateFormatter.startOfDay(end));
                store(list);
                return true;
            }
        }
        return false;
    }

    public synchronized void clearAll() {
        store(new ArrayList<PregnancyModel>());
    }

    /** "怀孕N周M天" on the day of the running pregnancy, "" outside one. */
    public String getPregnancyText(Calendar day) {
        for (PregnancyModel p : getPregnancyList()) {
            if (CalendarDateUtil.isBetween(p.getCalendarStart(), p.getCalendarEnd(), day)) {
                // Example: 45 days after the start gives 怀孕6周3天; the first pregnancy in sorted
                // order that covers the day wins.
                int days = CalendarDateUtil.daysBetween(p.getCalendarStart(), day);
                return "怀孕" + (days / 7) + "周" + (days % 7) + "天";
            }
        }
        return "";
    }

    public String getPregnancyWeek(Calendar day) {
        return getPregnancyText(day);
    }

    // --- pregnancy controller calls of the app ---

    /** 1 while pregnant, else 0. */
    public int getCurrentPregnancyStatus() {
        return isPregnant() ? 1 : 0;
    }

    public Calendar getPregnancyStartTime() {
        return getLastPregnancyStartDate();
    }

    public void openPregnancy(Calendar dueDate, Calendar start) {
        // Without a start, the start is taken as 280 days before the due date.
        savePregnancy(start != null ? start : getPregnancyStartDate(dueDate), dueDate);
    }

    /** Due date of the running pregnancy as "yyyy-MM-dd", "" when none. */
    public String getPregnancyYuchanTimeString() {
        Calendar due = getDueDate();
        return due == null ? "" : DateFormatter.format(due.getTimeInMillis(), "yyyy-MM-dd");
    }
}
