package com.velnenex.menstrualcycle.ui.reminder;

import java.util.Calendar;

/**
 * One reminder row. a: id, c: type (1010 period start, 1023 period end, 1017 custom),
 * d: title / text, e: date, f: enabled, g: weekday flags "1:0:..." (1017) or days ahead (1010),
 * h: time "HH:mm".
 */
public class Reminder {
    public long a;
    public int c;
    public String d;
    public Calendar e;
    public boolean f;
    public String g;
    public String h;

    public Reminder() {
    }

    /** Sets the type. */
    public void a(int type) {
        c = type;
    }

    /** Sets the time. */
    public void a(int hour, int minute) {
        h = String.format(java.util.Locale.US, "%02d:%02d", hour, minute);
    }

    /** Sets the weekday flags. */
    public void a(String weeks) {
        g = weeks;
    }

    /** Sets the days ahead and the time. */
    public void a(int delay, int hour, int minute) {
        g = String.valueOf(delay);
        a(hour, minute);
    }

    /** Hour of h. */
    public int a() {
        return Integer.parseInt(h.split(":")[0]);
    }

    /** Minute of h. */
    public int b() {
        return Integer.parseInt(h.split(":")[1]);
    }
}
