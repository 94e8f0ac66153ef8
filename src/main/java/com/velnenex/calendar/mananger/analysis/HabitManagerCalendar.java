/*
 * Counts how many days each of six habits was kept over the last 30 days of records from
 * CalendarController, and turns those counts into advice and a score. NAMES, TIPS and the flags
 * from kept share one index order, so a position means the same habit in all three. Depending on
 * whether a pregnancy is running, hidden leaves one habit out of both advice and score.
 */
package com.velnenex.calendar.mananger.analysis;

import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.model.CalendarRecordModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Habit statistics of the last 30 days: how many days each good habit was kept.
 */
public class HabitManagerCalendar {
    public static final int DAYS = 30;
    /** 早饭, 水果, 喝水, 运动, 散步, 便便 */
    private static final String[] NAMES = {"早饭", "水果", "喝水", "运动", "散步", "便便"};
    private static final String[] TIPS = {"坚持每天吃早饭", "多吃点水果", "记得多喝水", "适当运动一下", "饭后散散步", "养成按时便便的习惯"};

    /** Records of the last 30 days with any habit, oldest first. */
    public List<CalendarRecordModel> getHabitRecords() {
        Calendar from = CalendarController.getInstance().getDateManager().getToday();
        // Today minus 29 days gives a 30-day window that includes today.
        from.add(Calendar.DAY_OF_YEAR, -(DAYS - 1));
        List<CalendarRecordModel> list = new ArrayList<CalendarRecordModel>();
        for (CalendarRecordModel r : CalendarController.getInstance().getRecordManager().getRecordsSince(from)) {
            // Days whose habit value is 0 are left out, so they add nothing to the counts.
            if (r.getHabit() != 0) {
                list.add(r);
            }
        }
        return list;
    }

    /** Days each habit was kept, in the order 早饭, 水果, 喝水, 运动, 散步, 便便. */
    public List<Integer> getHabitCounts() {
        int[] counts = new int[NAMES.length];
        for (CalendarRecordModel r : getHabitRecords()) {
            boolean[] kept = kept(r);
            for (int i = 0; i < kept.length; i++) {
                if (kept[i]) {
                    counts[i]++;
                }
            }
        }
        List<Integer> list = new ArrayList<Integer>();
        for (int c : counts) {
            list.add(c);
        }
        return list;
    }

    private static boolean[] kept(CalendarRecordModel r) {
        // The order here must match NAMES and TIPS, so adding a habit means extending all three
        // together.
        return new boolean[]{r.ismHabitBreakFast(), r.ismHabitFruit(), r.ismHabitDrink(), r.ismHabitSport(),
                r.ismHabitSanbu(), r.ismHabitPoop()};
    }

    /** Names of the habits done on the record's day, e.g. "早饭、便便". */
    public static String getDoneNames(CalendarRecordModel r) {
        StringBuilder names = new StringBuilder();
        boolean[] kept = kept(r);
        for (int i = 0; i < kept.length; i++) {
            if (kept[i]) {
                // The separator goes only before the second and later names.
                names.append(names.length() > 0 ? "、" : "").append(NAMES[i]);
            }
        }
        return names.toString();
    }

    /** The habit the user's mode hides: 运动 when pregnant, else 散步 (as the habit panel and page do). */
    private static boolean hidden(int index, boolean pregnant) {
        return index == (pregnant ? 3 : 4);
    }

    /** Days with habits recorded. */
    public int getRecordDays(boolean pregnant) {
        return getHabitRecords().size();
    }

    /** Habit records (days) of the last 30 days. */
    public int getRecordCount() {
        return getHabitRecords().size();
    }

    /**
     * Advice, weakest habit first, among the habits the user's mode shows (the mode decides, not
     * the flag); "继续保持好习惯" when all were kept every recorded day, "无" without records.
     */
    public String[] getTips(int recordDays, boolean flag) {
        if (recordDays <= 0) {
            return new String[]{"无"};
        }
        // The running pregnancy decides which habit is hidden, not the identity.
        boolean pregnant = CalendarController.getInstance().getCycleMode().isPregnant();
        final List<Integer> counts = getHabitCounts();
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < NAMES.length; i++) {
            // A habit is weak when it was missed on at least one of the recorded days.
            if (!hidden(i, pregnant) && counts.get(i) < recordDays) {
                order.add(i);
            }
        }
        if (order.isEmpty()) {
            return new String[]{"继续保持好习惯"};
        }
        java.util.Collections.sort(order, new java.util.Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                // Fewest kept days first; the stable sort keeps index order on ties. Example:
                // recordDays 10, counts 10,3,7,10,2,0 and no pregnancy give candidates 1, 2 and 5,
                // sorted to 5, 1, 2.
                return counts.get(a) - counts.get(b);
            }
        });
        String[] tips = new String[order.size()];
        for (int i = 0; i < tips.length; i++) {
            tips[i] = TIPS[order.get(i)];
        }
        return tips;
    }

    /**
     * recordDays, recordCount, habitCounts (List) and score (0..100, share of the shown habits
     * kept); empty without records.
     */
    public HashMap<String, Object> getRecordStats(boolean pregnant, int recordDays) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (recordDays <= 0) {
            return map;
        }
        List<Integer> counts = getHabitCounts();
        int kept = 0;
        int possible = 0;
        for (int i = 0; i < counts.size(); i++) {
            if (hidden(i, pregnant)) {
                continue;
            }
            // Each shown habit could have been kept on every recorded day.
            kept += counts.get(i);
            possible += recordDays;
        }
        map.put("recordDays", recordDays);
        map.put("recordCount", getRecordCount());
        map.put("habitCounts", counts);
        map.put("names", Arrays.asList(NAMES));
        // An integer percentage, rounded down. Example: counts 10,3,7,10,2,0 over 10 days with no
        // pregnancy skip index 4, so 30 of 50 gives 60.
        map.put("score", possible == 0 ? 0 : kept * 100 / possible);
        return map;
    }
}
