/*
 * An immutable pair of the average cycle length and the number of recorded periods, handed to the
 * scripts by CalendarJsManager.
 */
package com.velnenex.calendar.mananger.js;

/**
 * The calendar's cycle state as the scripts see it: the average of the recorded cycles.
 */
public class JsCalendarState {
    private final int cycle;
    private final int periodCount;

    public JsCalendarState(int cycle, int periodCount) {
        this.cycle = cycle;
        this.periodCount = periodCount;
    }

    /** Valid once two periods give at least one real cycle. */
    public boolean isValid() {
        // Fewer than two periods, or an average of 0 days, always counts as not valid.
        return periodCount >= 2 && cycle > 0;
    }

    public int getCycle() {
        return cycle;
    }
}
