/*
 * An AlertDialog around a 24-hour TimePicker. The positive button passes the picker's time to
 * onTimePicked with isSet true. The negative button passes isSet false with the constructor's hour
 * and minute. onTimePicked is empty, so subclasses override it to receive the result.
 */
package com.velnenex.menstrualcycle.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TimePicker;

/**
 * Picks a time of day; onTimePicked(isSet, hour, minute) gets the result (isSet false when cancelled).
 */
public class TimePickerDialog extends AlertDialog {
    private final TimePicker picker;

    public TimePickerDialog(Activity activity, final int hour, final int minute) {
        super(activity);
        picker = new TimePicker(activity);
        picker.setIs24HourView(true);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        setView(picker);
        setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onTimePicked(true, picker.getCurrentHour(), picker.getCurrentMinute());
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hands back the original values even if the user scrolled, so a caller can
                // restore them as they were.
                onTimePicked(false, hour, minute);
            }
        });
    }

    public TimePicker getPicker() {
        return picker;
    }

    public void onTimePicked(boolean isSet, int hour, int minute) {
    }
}
