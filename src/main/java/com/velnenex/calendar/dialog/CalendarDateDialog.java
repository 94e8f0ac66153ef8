/*
 * Wraps a framework DatePicker in an AlertDialog with a custom title view and two buttons, and
 * converts the picker's 0-based months to 1-based ones for the abstract callbacks. Every
 * constructor funnels into the five-argument one. That constructor sets the optional min and max
 * limits, starts the wheels on the given day or on today, and wires the change listener and both
 * buttons. Subclasses such as CalendarSelectDialog turn the reported year, month and day back into
 * a Calendar.
 */
package com.velnenex.calendar.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * A date picker dialog; subclasses get onSelectedResult(success, year, month 1-12, day) once it is
 * dismissed and onScrollFinish(year, month 1-12, day) while the wheels move.
 */
public abstract class CalendarDateDialog extends AlertDialog {

    protected Context mContext;
    private final DatePicker picker;
    private final TextView titleView;

    /**
     * Takes a 1-based month and reads the title from a string resource; no date limits are set.
     */
    public CalendarDateDialog(Activity activity, int year, int month, int day, int titleResId, boolean anyDay) {
        this(activity, date(year, month, day), activity.getString(titleResId), null, null);
    }

    public CalendarDateDialog(Activity activity, int year, int month, int day, String title) {
        this(activity, date(year, month, day), title, null, null);
    }

    /** rangeStart / rangeEnd may be null (no limit). */
    public CalendarDateDialog(Activity activity, Calendar selected, String title, Calendar rangeStart, Calendar rangeEnd) {
        super(activity);
        mContext = activity;
        titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setPadding(32, 32, 32, 16);
        setCustomTitle(titleView);
        picker = new DatePicker(activity);
        if (rangeStart != null) {
            picker.setMinDate(rangeStart.getTimeInMillis());
        }
        if (rangeEnd != null) {
            picker.setMaxDate(rangeEnd.getTimeInMillis());
        }
        // A null selected day starts the wheels on today.
        Calendar c = selected != null ? selected : Calendar.getInstance();
        // Calendar.MONTH is 0-based, which is what DatePicker.init expects; the listener adds 1,
        // so onScrollFinish sees 3 for March.
        picker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int y, int m, int d) {
                        onScrollFinish(y, m + 1, d);
                    }
                });
        setView(picker);
        setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses first, then reports the wheel values with a 1-based month and success
                // true.
                dismiss();
                onSelectedResult(true, picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                // Cancelling still reports the day currently on the wheels, with success false.
                onSelectedResult(false, picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
            }
        });
    }

    /** A picker starting on today, for the record form's date field. */
    public CalendarDateDialog(Activity activity, int hasReport, int id, int pos, int length, boolean formState,
                              int i, int length1, int startOval) {
        // Today is both the starting day and the latest selectable day, so no later day can be
        // picked; the title is empty and there is no lower limit.
        this(activity, Calendar.getInstance(), "", null, Calendar.getInstance());
    }

    /**
     * clear() zeroes the time fields, so the result is midnight; a month1based of 1 becomes
     * Calendar month 0.
     */
    private static Calendar date(int year, int month1based, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month1based - 1, day);
        return c;
    }

    public DatePicker getPicker() {
        return picker;
    }

    /**
     * The size is taken in raw pixels, not scaled points.
     */
    public void setTitleSize(float px) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public abstract void onSelectedResult(boolean success, int year, int month, int day);

    public abstract void onScrollFinish(int year, int month, int day);
}
