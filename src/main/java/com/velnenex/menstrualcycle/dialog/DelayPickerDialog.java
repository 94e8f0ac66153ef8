/*
 * An AlertDialog with a seven-entry day picker above a 24-hour time picker. The positive button
 * passes the pickers' current values to onDelayPicked with isSet true. The negative button passes
 * isSet false with the delay, hour and minute given to the constructor, whatever the user scrolled
 * to. onDelayPicked is empty here, so the result reaches only subclasses that override it.
 */
package com.velnenex.menstrualcycle.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

/**
 * Picks how many days ahead (0 = one day ahead ... 6 = seven days ahead) and a time of day;
 * onDelayPicked(isSet, delay, hour, minute) gets the result.
 */
public class DelayPickerDialog extends AlertDialog {
    private final NumberPicker delayPicker;
    private final TimePicker timePicker;

    public DelayPickerDialog(Activity activity, final int delay, final int hour, final int minute) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        delayPicker = new NumberPicker(activity);
        String[] labels = new String[7];
        // Entry i is labelled with the number i + 1, so stored values run from 0 to 6.
        for (int i = 0; i < labels.length; i++) {
            labels[i] = "提前" + (i + 1) + "天";
        }
        delayPicker.setMinValue(0);
        delayPicker.setMaxValue(labels.length - 1);
        delayPicker.setDisplayedValues(labels);
        // Clamps the start value into 0..6; for example, 9 becomes 6 and -1 becomes 0.
        delayPicker.setValue(Math.max(0, Math.min(labels.length - 1, delay)));
        timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        layout.addView(delayPicker);
        layout.addView(timePicker);
        setView(layout);
        setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The values are read when the button is clicked, so they reflect the user's last
                // scroll.
                onDelayPicked(true, delayPicker.getValue(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The constructor's delay is passed back unclamped; a dialog built with 9 shows 6
                // but reports 9 on cancel.
                onDelayPicked(false, delay, hour, minute);
            }
        });
    }

    public NumberPicker getDelayPicker() {
        return delayPicker;
    }

    public TimePicker getTimePicker() {
        return timePicker;
    }

    public void onDelayPicked(boolean isSet, int delay, int hour, int minute) {
    }
}
