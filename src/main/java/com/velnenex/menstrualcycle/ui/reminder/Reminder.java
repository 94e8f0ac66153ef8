/*
 * A plain holder for one reminder row, as read and written by ReminderScheduler and read by
 * ReminderAlarmManager when alarms are armed.
 */
package com.velnenex.menstrualcycle.ui.reminder;

import java.util.Calendar;

/**
 * One reminder row. type: 1010 period start, 1023 period end, 1017 custom; title: the text;
 * repeat: weekday flags "1:0:..." (1017) or days ahead (1010); time: "HH:mm".
 */
public class Reminder {
    public long id;
    public int type;
    public String title;
    public Calendar date;
    public boolean enabled;
    public String repeat;
    public String time;

    public Reminder() {
    }

    /** Sets the type. */
    public void setType(int type) {
        this.type = type;
    }

    /** Sets the time. */
    public void setTime(int hour, int minute) {
        // For example, setTime(7, 5) stores "07:05"; Locale.US keeps the digits ASCII, so getHour
        // and getMinute can parse them back.
        time = String.format(java.util.Locale.US, "%02d:%02d", hour, minute);
    }

    /** Sets the weekday flags. */
    public void setWeeks(String weeks) {
        repeat = weeks;
    }

    /** Sets the days ahead and the time. */
    public void setDelayAndTime(int delay, int hour, int minute) {
        // For period-start reminders, the days ahead are stored as decimal text in repeat, which
        // ReminderAlarmManager.periodTime parses.
        repeat = String.valueOf(delay);
        setTime(hour, minute);
    }

    /** Hour of time. */
    public int getHour() {
        // This needs time in "H:m" form; a null time or a missing colon throws.
        return Integer.parseInt(time.split(":")[0]);
    }

    /** Minute of time. */
    public int getMinute() {
        return Integer.parseInt(time.split(":")[1]);
    }
}
