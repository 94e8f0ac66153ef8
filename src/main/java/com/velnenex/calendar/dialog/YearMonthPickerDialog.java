/*
 * Shows a DatePicker bounded by optional min and max dates inside an AlertDialog. Every wheel
 * change and the final button press are reported as a Calendar built by picked(). Unlike
 * CalendarDateDialog, the month stays 0-based throughout, because DatePicker and Calendar number
 * months the same way. Hiding the day only hides a view, so the reported Calendar still carries
 * whatever day is on the wheels.
 */
package com.velnenex.calendar.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Picks a year and month (and day when showDay) between a min and max date.
 */
public class YearMonthPickerDialog extends AlertDialog {

    public interface OnPickListener {
        void onSelectedResult(boolean selected, Calendar datePicked);

        void onScrollFinish(Calendar calendar);
    }

    private final DatePicker picker;

    YearMonthPickerDialog(Activity activity, String title, Calendar min, Calendar max, Calendar selected,
                          boolean showDay, final OnPickListener listener) {
        super(activity);
        setTitle(title);
        picker = new DatePicker(activity);
        if (min != null) {
            picker.setMinDate(min.getTimeInMillis());
        }
        if (max != null) {
            picker.setMaxDate(max.getTimeInMillis());
        }
        // A null selected date starts the wheels on today.
        Calendar c = selected != null ? selected : Calendar.getInstance();
        picker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int y, int m, int d) {
                        if (listener != null) {
                            // The callback's own arguments are ignored; picked() rereads the
                            // picker, which already holds the new values.
                            listener.onScrollFinish(picked());
                        }
                    }
                });
        setView(picker);
        setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onSelectedResult(true, picked());
                }
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // Cancelling still reports the wheel values, with selected false.
                    listener.onSelectedResult(false, picked());
                }
            }
        });
        // Runs after setView, on the picker built above.
        if (!showDay) {
            // Looks up the framework's own "day" view id. When the picker's layout has no such
            // view, nothing is hidden and the day stays visible.
            View dayField = picker.findViewById(activity.getResources().getIdentifier("day", "id", "android"));
            if (dayField != null) {
                dayField.setVisibility(View.GONE);
            }
        }
    }

    public DatePicker getPicker() {
        return picker;
    }

    /**
     * Passes the month through unchanged and clears the time to midnight.
     */
    Calendar picked() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        return c;
    }
}
