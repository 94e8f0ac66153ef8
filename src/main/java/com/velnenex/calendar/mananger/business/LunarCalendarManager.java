package com.velnenex.calendar.mananger.business;

import java.util.HashMap;
import java.util.Map;

/**
 * Festival names shown on the calendar's day bar, looked up by "yyyyMMdd" date key.
 */
public class LunarCalendarManager {
    private static final LunarCalendarManager INSTANCE = new LunarCalendarManager();
    private final Map<String, String> festivals = new HashMap<String, String>();

    public static LunarCalendarManager getInstance() {
        return INSTANCE;
    }

    /** Loads the fixed-date festivals (keyed "MMdd"). */
    public synchronized void loadFestivals() {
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

    /** Festival of the day, "" when none. */
    public synchronized String getLunarText(String dateKey) {
        loadFestivals();
        if (dateKey == null || dateKey.length() < 8) {
            return "";
        }
        String name = festivals.get(dateKey.substring(4, 8));
        return name == null ? "" : name;
    }

    public String getLunar(String dateKey) {
        return getLunarText(dateKey);
    }
}
