/*
 * Shows one check box bound to whether the shared day record has a love entry. Checking adds an
 * entry stamped with the day's time in seconds, unchecking empties the whole love list, and both
 * save. On a status 2 day the first check posts StateEvent 4, and the static flag keeps any
 * LoveView from posting it again until reset() is called.
 */
package com.velnenex.calendar.util.panel;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.velnenex.calendar.R;
import com.velnenex.calendar.model.LoveModel;
import com.velnenex.calendar.response.StateEvent;

import de.greenrobot.event.EventBus;

/**
 * Love panel: "爱爱" records a love on the day (method 1); unchecking clears the day's loves.
 * Recording one on a period day shows the period-love tip, once until reset().
 */
public class LoveView extends DayRecordPanel {

    /** Whether the period-love tip was shown since the calendar was opened. */
    private static boolean periodTipShown;

    private CheckBox loveBox;
    /**
     * Set while showRecord checks the box, so that change is not taken as a user edit.
     */
    private boolean binding;

    public LoveView(Context context) {
        super(context);
    }

    public static void reset() {
        periodTipShown = false;
    }

    @Override
    protected View createView(Context context) {
        loveBox = new CheckBox(context);
        loveBox.setId(R.id.cb_love);
        loveBox.setText("爱爱");
        loveBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                if (!binding && record != null) {
                    onLoveChanged(checked);
                }
            }
        });
        return loveBox;
    }

    @Override
    protected void showRecord() {
        binding = true;
        loveBox.setChecked(record.hasLoveRecord());
        binding = false;
    }

    private void onLoveChanged(boolean checked) {
        if (checked) {
            // Milliseconds are divided by 1000, so 86,400,000 ms becomes 86,400 s.
            record.addLoveModel(new LoveModel(1, calendarModel.calendar.getTimeInMillis() / 1000));
        } else {
            record.cleanLoveList();
        }
        save();
        if (checked && calendarModel.status == 2 && !periodTipShown) {
            periodTipShown = true;
            EventBus.getDefault().post(new StateEvent(4));
        }
    }
}
