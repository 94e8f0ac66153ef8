/*
 * Chained setters gather the options for a YearMonthPickerDialog, and build() calls that dialog's
 * package-private constructor with them. A null min or max leaves that side open, a null selected
 * date starts on today, and a null listener drops the callbacks.
 */
package com.velnenex.calendar.dialog;

import android.app.Activity;

import java.util.Calendar;

/**
 * Builds a YearMonthPickerDialog.
 */
public class YearMonthPickerBuilder {

    private Activity activity;
    private String title;
    private Calendar minDate;
    private Calendar maxDate;
    private Calendar selectedDate;
    /**
     * Defaults to true, so the day wheel shows unless setShowDay(false) is called.
     */
    private boolean showDay = true;
    private YearMonthPickerDialog.OnPickListener listener;

    public YearMonthPickerBuilder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public YearMonthPickerBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public YearMonthPickerBuilder setMinDate(Calendar minDate) {
        this.minDate = minDate;
        return this;
    }

    public YearMonthPickerBuilder setMaxDate(Calendar maxDate) {
        this.maxDate = maxDate;
        return this;
    }

    public YearMonthPickerBuilder setSelectedDate(Calendar selectedDate) {
        this.selectedDate = selectedDate;
        return this;
    }

    /** Only the year / month picker exists; the type is not used. */
    public YearMonthPickerBuilder setType(int type) {
        return this;
    }

    public YearMonthPickerBuilder setShowDay(boolean showDay) {
        this.showDay = showDay;
        return this;
    }

    public YearMonthPickerBuilder setListener(YearMonthPickerDialog.OnPickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Returns a new dialog on each call without showing it; activity must be set first.
     */
    public YearMonthPickerDialog build() {
        return new YearMonthPickerDialog(activity, title, minDate, maxDate, selectedDate, showDay, listener);
    }
}
