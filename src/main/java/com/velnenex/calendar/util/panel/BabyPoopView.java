/*
 * Builds a single text entry for the baby panel; tapping it opens ChouchouActivity for the panel's
 * current day. Since bind does nothing, the text never changes with the day.
 */
package com.velnenex.calendar.util.panel;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velnenex.calendar.R;
import com.velnenex.calendar.activity.ChouchouActivity;
import com.velnenex.calendar.model.CalendarModel;

/**
 * Baby panel (mother mode): "臭臭" opens the poop record screen for the day.
 */
public class BabyPoopView extends BasePanelView {

    private TextView entry;

    public BabyPoopView(Context context) {
        super(context);
    }

    @Override
    protected View createView(Context context) {
        entry = new TextView(context);
        entry.setId(R.id.tv_baby_poop);
        entry.setText("臭臭  记录宝宝便便 >");
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (calendarModel != null) {
                    // A clone is passed so the opened screen can't move the day's shared Calendar.
                    // The tap is ignored before a day is set or after doRecyle clears it.
                    ChouchouActivity.enterActivity(context, (java.util.Calendar) calendarModel.calendar.clone());
                }
            }
        });
        return entry;
    }

    @Override
    protected void bind(CalendarModel model) {
    }
}
