/*
 * An AlertDialog around a NumberPicker bounded to 15–100 when isCycle is true, and to 2–15
 * otherwise, with wrap-around turned off. Buttons exist only after setPositiveButton or
 * setNegativeButton is called. The positive listener gets the picked number in place of the button
 * id.
 */
package com.velnenex.menstrualcycle.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.NumberPicker;

/**
 * Picks a cycle length (15-100 days) or a period length (2-15 days). The positive button's
 * listener gets the picked number as "which".
 */
public class NumberPickerDialog extends AlertDialog {
    private final NumberPicker picker;

    public NumberPickerDialog(Activity activity, int value, boolean isCycle) {
        super(activity);
        picker = new NumberPicker(activity);
        picker.setMinValue(isCycle ? 15 : 2);
        picker.setMaxValue(isCycle ? 100 : 15);
        // Clamps the start value into range; for example, a cycle value of 120 shows 100 and a
        // period value of 1 shows 2.
        picker.setValue(Math.max(picker.getMinValue(), Math.min(picker.getMaxValue(), value)));
        picker.setWrapSelectorWheel(false);
        setView(picker);
    }

    public NumberPicker getPicker() {
        return picker;
    }

    public void setPositiveButton(final DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener must be non-null, because it is called directly; the value is read
                // at click time.
                listener.onClick(dialog, picker.getValue());
            }
        });
    }

    public void setNegativeButton(DialogInterface.OnClickListener listener) {
        // The negative listener gets the standard button id, not a picked number.
        setButton(BUTTON_NEGATIVE, "取消", listener);
    }
}
