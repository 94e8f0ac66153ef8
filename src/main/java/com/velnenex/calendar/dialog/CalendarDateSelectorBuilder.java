/*
 * Chained setters collect the options for a CalendarSelectDialog, and build() passes them straight
 * to its constructor. Fields left unset stay null. A null start or end leaves that side unlimited,
 * a null selected day starts on today, and a null listener drops the callbacks.
 */
package com.velnenex.calendar.dialog;

import android.app.Activity;

import java.util.Calendar;

/**
 * Builds a CalendarSelectDialog.
 */
public class CalendarDateSelectorBuilder {

    /**
     * Must be set before build(), because the dialog's views are created with it.
     */
    private Activity activity;
    private String title;
    private Calendar startCalendar;
    private Calendar endCalendar;
    private Calendar selectedCalendar;
    private int mode;
    private CalendarSelectDialog.OnCalendarSelectListener listener;

    public CalendarDateSelectorBuilder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public CalendarDateSelectorBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public CalendarDateSelectorBuilder setStartCalendar(Calendar startCalendar) {
        this.startCalendar = startCalendar;
        return this;
    }

    public CalendarDateSelectorBuilder setEndCalendar(Calendar endCalendar) {
        this.endCalendar = endCalendar;
        return this;
    }

    public CalendarDateSelectorBuilder setSelectedCalendar(Calendar selectedCalendar) {
        this.selectedCalendar = selectedCalendar;
        return this;
    }

    public CalendarDateSelectorBuilder setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public CalendarDateSelectorBuilder setListener(CalendarSelectDialog.OnCalendarSelectListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Each call creates a new dialog and does not show it.
     */
    public CalendarSelectDialog build() {
        return new CalendarSelectDialog(activity, title, startCalendar, endCalendar, selectedCalendar, listener);
    }
}
