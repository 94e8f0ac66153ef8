/*
 * Builds the day models of a calendar month page and caches them by page index in a map held by a
 * lazily made singleton, until a data change clears the map. A page index counts the months since
 * January 1970. A built page knows its leading blank cells for the week start, each day's grid row
 * and its period type, and pregnancy days also carry a stage.
 */
package com.velnenex.calendar.controller;

import com.velnenex.calendar.model.CalendarCacheModel;
import com.velnenex.calendar.model.CalendarModel;
import com.velnenex.calendar.model.PregnancyModel;
import com.velnenex.calendar.util.CalendarDateUtil;
import com.velnenex.calendar.view.CalendarView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Month pages of the home calendar, built on demand and kept until cleared. Page 0 is January 1970.
 * Each day model gets its state from the calendar core (CalendarDateUtil.getPeriodType): 2 period
 * (recorded or predicted), 3 ovulation day, 1 fertile window, 0 safe; pregnancy days get their stage.
 */
public class CalendarCacheController {

    public static final int BASE_YEAR = 1970;

    private static CalendarCacheController instance;

    private final Map<Integer, CalendarCacheModel> cache = new HashMap<Integer, CalendarCacheModel>();

    public static synchronized CalendarCacheController getInstance() {
        if (instance == null) {
            instance = new CalendarCacheController();
        }
        return instance;
    }

    public Map<Integer, CalendarCacheModel> getCache() {
        return cache;
    }

    /** First day of the month shown on the given page. */
    public static Calendar getMonthOfPage(int pageIndex) {
        Calendar c = Calendar.getInstance();
        // clear zeroes the time fields, so the result is midnight on the 1st rather than the
        // current time of day.
        c.clear();
        c.set(BASE_YEAR, Calendar.JANUARY, 1);
        c.add(Calendar.MONTH, pageIndex);
        return c;
    }

    /** Page index of the month holding the given day. */
    public static int getPageOfMonth(Calendar day) {
        // Example: 15 March 2024 gives (2024 - 1970) * 12 + 2 = 650, and getMonthOfPage(650)
        // returns 1 March 2024.
        return (day.get(Calendar.YEAR) - BASE_YEAR) * 12 + day.get(Calendar.MONTH);
    }

    public CalendarCacheModel getCacheModel(int pageIndex) {
        CalendarCacheModel model = cache.get(pageIndex);
        if (model == null) {
            model = buildPage(pageIndex);
            cache.put(pageIndex, model);
        }
        return model;
    }

    private CalendarCacheModel buildPage(int pageIndex) {
        Calendar first = getMonthOfPage(pageIndex);
        // Example: with weekStartIndex 0 and the 1st on a Wednesday (DAY_OF_WEEK 4), lead = (4 - 1
        // - 0 + 7) % 7 = 3; the +7 keeps the value non-negative before the modulo.
        int lead = (first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY - CalendarView.weekStartIndex + 7) % 7;
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);

        CalendarCacheModel page = new CalendarCacheModel();
        page.position = pageIndex;
        // Rows are rounded up: 3 blanks plus 31 days gives (34 + 6) / 7 = 5 rows.
        page.linecount = (lead + days + 6) / 7;

        // Loaded once per page and shared by every day's lookup.
        List<PregnancyModel> pregnancies = loadPregnancies();
        for (int i = 0; i < days; i++) {
            Calendar day = (Calendar) first.clone();
            day.set(Calendar.DAY_OF_MONTH, i + 1);
            CalendarModel model = new CalendarModel();
            model.calendar = day;
            model.mRow = (lead + i) / 7;
            int type = CalendarDateUtil.getPeriodType(day, pregnancies);
            // Any type outside TYPE_SAFE..TYPE_OVULATION is stored as TYPE_SAFE, so status always
            // stays within that range.
            model.status = type >= CalendarDateUtil.TYPE_SAFE && type <= CalendarDateUtil.TYPE_OVULATION
                    ? type : CalendarDateUtil.TYPE_SAFE;
            if (type == CalendarDateUtil.TYPE_PREGNANCY) {
                model.pregnancyStatus = pregnancyStage(day, pregnancies);
            }
            page.list.add(model);
        }
        return page;
    }

    private List<PregnancyModel> loadPregnancies() {
        return CalendarController.getInstance().getPregnancyManager().getPregnancyList();
    }

    /** 1 early (weeks 1-12), 2 middle (13-27), 3 late (28 on). */
    static int pregnancyStage(Calendar day, List<PregnancyModel> pregnancies) {
        for (PregnancyModel p : pregnancies) {
            if (CalendarDateUtil.isBetween(p.getCalendarStart(), p.getCalendarEnd(), day)) {
                // Weeks are counted from 0: day 84 gives weeks 12, which is stage 2, and day 83
                // gives 11, which is stage 1.
                int weeks = CalendarDateUtil.daysBetween(p.getCalendarStart(), day) / 7;
                return weeks < 12 ? 1 : (weeks < 27 ? 2 : 3);
            }
        }
        // A day that falls in no pregnancy's range still counts as stage 1.
        return 1;
    }
}
