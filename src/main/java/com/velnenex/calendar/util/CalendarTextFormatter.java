/*
 * Builds the texts of the calendar's date bar: the shown month, and a label for the selected day
 * taken from its CalendarModel row. Pregnancy text comes from the PregnancyManager, and the
 * period-day number comes from CycleManager's period.
 */
package com.velnenex.calendar.util;

import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.model.CalendarModel;
import com.velnenex.calendar.model.MenstrualModel;

import java.util.Calendar;

/**
 * Texts of the calendar's date bar.
 */
public class CalendarTextFormatter {
    private static final CalendarTextFormatter INSTANCE = new CalendarTextFormatter();

    public static CalendarTextFormatter getInstance() {
        return INSTANCE;
    }

    /** "yyyy年M月" of the shown month. */
    public CharSequence formatTime(Calendar calendar) {
        // Calendar months are 0-based, hence the + 1.
        return calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月";
    }

    /** State of the selected day, e.g. "经期第2天", "排卵日", "易孕期", "安全期", "怀孕第N周". */
    public CharSequence formatDay(CalendarModel row, MenstrualModel today) {
        if (row == null || row.calendar == null) {
            return "";
        }
        // Pregnancy days are checked before the status switch, so a pregnancy day never shows a
        // cycle label.
        if (row.isPregnancy()) {
            return CalendarController.getInstance().getPregnancyManager().getPregnancyText(row.calendar);
        }
        // The status values follow CalendarDateUtil's TYPE_ numbering (2 period, 3 ovulation, 1
        // fertile, 0 safe); any other value shows no text.
        switch (row.status) {
            case 2: {
                MenstrualModel period = CalendarController.getInstance().getCycleManager().getPeriodAt(row.calendar);
                if (period != null && period.getStartCalendar() != null) {
                    // The period's start day is day 1: a day two days after the start gives
                    // daysBetween = 2, shown as "经期第3天".
                    return "经期第" + (CalendarDateUtil.daysBetween(period.getStartCalendar(), row.calendar) + 1) + "天";
                }
                return "经期";
            }
            case 3:
                return "排卵日";
            case 1:
                return "易孕期";
            case 0:
                return "安全期";
            default:
                return "";
        }
    }
}
