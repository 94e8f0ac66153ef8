/*
 * Turns a "yyyyMMdd" key into the lunar date text through android.icu ChineseCalendar and appends
 * the name of any fixed Gregorian festival on that month and day. Both public methods are
 * synchronized on the shared instance, and the festival map fills lazily on the first lookup.
 */
package com.velnenex.calendar.mananger.business;

import android.icu.util.ChineseCalendar;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The lunar date and festival names shown on the calendar's day bar, looked up by "yyyyMMdd" date key.
 */
public class LunarCalendarManager {
    private static final LunarCalendarManager INSTANCE = new LunarCalendarManager();
    /**
     * Indexed by ChineseCalendar.MONTH, which is 0 for the first lunar month.
     */
    private static final String[] MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月"};
    /**
     * Indexed by the units digit of the day; index 0 is only reached for days 10, 20 and 30, which
     * are handled separately.
     */
    private static final String DIGITS = "十一二三四五六七八九";
    private final Map<String, String> festivals = new HashMap<String, String>();

    public static LunarCalendarManager getInstance() {
        return INSTANCE;
    }

    /** Loads the fixed-date festivals (keyed "MMdd"). */
    public synchronized void loadFestivals() {
        // Filling only an empty map makes repeated calls, including the one in every getLunarText,
        // cost nothing.
        if (!festivals.isEmpty()) {
            return;
        }
        festivals.put("0101", "元旦");
        festivals.put("0214", "情人节");
        festivals.put("0308", "妇女节");
        festivals.put("0312", "植树节");
        festivals.put("0501", "劳动节");
        festivals.put("0504", "青年节");
        festivals.put("0601", "儿童节");
        festivals.put("0910", "教师节");
        festivals.put("1001", "国庆节");
        festivals.put("1225", "圣诞节");
    }

    /** The day's lunar date ("冬月初八", "闰四月十五"), with its festival when it has one; "" for a bad key. */
    public synchronized String getLunarText(String dateKey) {
        loadFestivals();
        // Only the length is checked; a key of eight or more characters that are not digits throws
        // NumberFormatException from parseInt.
        if (dateKey == null || dateKey.length() < 8) {
            return "";
        }
        // GregorianCalendar months are 0-based, so "05" in the key becomes month 4.
        ChineseCalendar lunar = new ChineseCalendar(new GregorianCalendar(Integer.parseInt(dateKey.substring(0, 4)),
                Integer.parseInt(dateKey.substring(4, 6)) - 1, Integer.parseInt(dateKey.substring(6, 8))).getTime());
        int day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        // The prefix comes from the tens digit and the rest from the units digit, e.g. day 8 gives
        // 初 and 八, day 15 gives 十 and 五, day 23 gives 廿 and 三; days 10, 20 and 30 are
        // special-cased because their units digit would give 十十 or 廿十, or an index past the prefix
        // string.
        String text = (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "") + MONTHS[lunar.get(ChineseCalendar.MONTH)]
                + (day == 10 ? "初十" : day == 20 ? "二十" : day == 30 ? "三十" : "初十廿".charAt(day / 10) + DIGITS.substring(day % 10, day % 10 + 1));
        // Festivals are matched on the Gregorian month and day of the key, not on the lunar date.
        String name = festivals.get(dateKey.substring(4, 8));
        return name == null ? text : text + " " + name;
    }

    public String getLunar(String dateKey) {
        return getLunarText(dateKey);
    }
}
