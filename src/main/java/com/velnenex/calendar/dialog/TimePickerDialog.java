/*
 * Wraps a 24-hour TimePicker in an AlertDialog and reports the outcome through the overridable
 * onTimeSelected hook. The positive button checks the chosen time against the clock, while the
 * negative button reports the starting time.
 */
package com.velnenex.calendar.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

/**
 * Picks a time of day (24 h). onTimeSelected(success, hour, minute) gets the result; success is
 * false when cancelled. With anyTime false, a time later than now is not accepted (a record of
 * today cannot lie in the future).
 */
public class TimePickerDialog extends AlertDialog {

    private final TimePicker picker;

    public TimePickerDialog(Context context, final int hour, final int minute, final boolean anyTime) {
        super(context);
        picker = new TimePicker(context);
        picker.setIs24HourView(true);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        setView(picker);
        setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int h = picker.getCurrentHour();
                int m = picker.getCurrentMinute();
                java.util.Calendar now = java.util.Calendar.getInstance();
                // Times are compared as minutes since midnight. At 14:30 the current value is 870,
                // so picking 15:00 (900) counts as future and gives success false unless anyTime
                // is set.
                boolean future = h * 60 + m > now.get(java.util.Calendar.HOUR_OF_DAY) * 60 + now.get(java.util.Calendar.MINUTE);
                onTimeSelected(anyTime || !future, h, m);
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling reports the starting hour and minute, not the values on the wheels.
                onTimeSelected(false, hour, minute);
            }
        });
    }

    public TimePicker getPicker() {
        return picker;
    }

    /**
     * Does nothing by default; a subclass overrides it to receive the result.
     */
    public void onTimeSelected(boolean success, int hourOfDay, int minute) {
    }
}
