/*
 * Shows the calendar as a screen of its own by placing one CalendarFragment in the
 * fl_pregnancy_calendar container of the layout named by getLayoutId.
 */
package com.velnenex.calendar.activity.tool;

import android.os.Bundle;

import com.velnenex.calendar.R;
import com.velnenex.calendar.activity.CalendarFragment;
import com.velnenex.period.base.activity.MenstrualBaseActivity;

/**
 * The calendar on its own screen (pregnancy tools): hosts a CalendarFragment tagged
 * "Pregnancy_CalendarFragment".
 */
public class PregnancyCalendarActivity extends MenstrualBaseActivity {

    public static final String FRAGMENT_TAG = "Pregnancy_CalendarFragment";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pregnancy_calendar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag lookup stops a recreated activity, whose fragment manager has already restored
        // the fragment, from adding a second calendar on top of it.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_pregnancy_calendar, new CalendarFragment(), FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        }
    }
}
