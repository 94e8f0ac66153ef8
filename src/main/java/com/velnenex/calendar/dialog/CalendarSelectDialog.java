/*
 * Adapts CalendarDateDialog's year, 1-based month and day callbacks into Calendar values for an
 * OnCalendarSelectListener, so callers never deal with month offsets.
 */
package com.velnenex.calendar.dialog;

import android.app.Activity;

import java.util.Calendar;

/**
 * A day picker between a start and an end day, reporting a Calendar.
 */
public class CalendarSelectDialog extends CalendarDateDialog {

    /**
     * onSelectedResult fires once per button press; onScrollFinish fires on every wheel change.
     */
    public interface OnCalendarSelectListener {
        void onSelectedResult(boolean success, Calendar cal);

        void onScrollFinish(Calendar calendar);
    }

    private final OnCalendarSelectListener listener;

    public CalendarSelectDialog(Activity activity, String title, Calendar start, Calendar end, Calendar selected,
                                OnCalendarSelectListener listener) {
        super(activity, selected, title, start, end);
        this.listener = listener;
    }

    /**
     * Turns the 1-based month back into a 0-based Calendar month, so month 3 becomes 2, and clears
     * the time to midnight.
     */
    private static Calendar day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c;
    }

    @Override
    public void onSelectedResult(boolean success, int year, int month, int day) {
        // Without a listener the result is dropped.
        if (listener != null) {
            listener.onSelectedResult(success, day(year, month, day));
        }
    }

    @Override
    public void onScrollFinish(int year, int month, int day) {
        if (listener != null) {
            listener.onScrollFinish(day(year, month, day));
        }
    }
}
