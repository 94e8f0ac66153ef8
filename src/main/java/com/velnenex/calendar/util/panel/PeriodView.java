/*
 * Shows the start and end check boxes for the period that the core's MenstrualManager finds at the
 * panel's day. bind decides from that period which box is visible and checked. A user change adds,
 * deletes or ends the period, tells the core and ErrorReporter, then binds again so the boxes
 * follow the new stored state.
 */
package com.velnenex.calendar.util.panel;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.velnenex.app.common.util.ErrorReporter;
import com.velnenex.calendar.R;
import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.mananger.MenstrualManager;
import com.velnenex.calendar.model.CalendarModel;
import com.velnenex.calendar.model.MenstrualModel;
import com.velnenex.calendar.util.CalendarDateUtil;

/**
 * Period panel: "大姨妈来了" marks the day as a period start (unchecking the start deletes the
 * period); on a later day of a period, "大姨妈走了" marks it as the period's end.
 */
public class PeriodView extends BasePanelView {

    private CheckBox startBox;
    private CheckBox endBox;
    /**
     * Set while bind checks the boxes, so those programmatic changes don't add or delete periods.
     */
    private boolean binding;

    public PeriodView(Context context) {
        super(context);
    }

    @Override
    protected View createView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        startBox = new CheckBox(context);
        startBox.setId(R.id.cb_period_start);
        startBox.setText("大姨妈来了");
        endBox = new CheckBox(context);
        endBox.setId(R.id.cb_period_end);
        endBox.setText("大姨妈走了");
        layout.addView(startBox);
        layout.addView(endBox);
        startBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                if (!binding) {
                    onStartChanged(checked);
                }
            }
        });
        endBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                if (!binding) {
                    onEndChanged(checked);
                }
            }
        });
        return layout;
    }

    private MenstrualManager manager() {
        return CalendarController.getInstance().getMenstrualManager();
    }

    @Override
    protected void bind(CalendarModel model) {
        binding = true;
        MenstrualModel period = manager().getMenstrualAt(model.calendar);
        // There are three cases. With no period at the day, only an unchecked start box shows. On
        // the period's first day, only a checked start box shows. On any later day of it, only the
        // end box shows, checked when the period ends on that day.
        boolean isStart = period != null && CalendarDateUtil.isSameDay(period.getStartCalendar(), model.calendar);
        startBox.setVisibility(period == null || isStart ? View.VISIBLE : View.GONE);
        startBox.setChecked(isStart);
        endBox.setVisibility(period != null && !isStart ? View.VISIBLE : View.GONE);
        endBox.setChecked(period != null && period.getEndCalendar() != null
                && CalendarDateUtil.isSameDay(period.getEndCalendar(), model.calendar));
        binding = false;
    }

    private void onStartChanged(boolean checked) {
        if (calendarModel == null) {
            return;
        }
        if (checked) {
            // Adds a period beginning at this day with no end date.
            manager().addPeriod(calendarModel.calendar, null);
        } else {
            // The start box is visible only with no period or on its first day, so unchecking it
            // removes the period that starts here.
            manager().deletePeriod(calendarModel.calendar);
        }
        refreshCalendar();
        // Rebinding is needed because the stored period now decides which box shows.
        bind(calendarModel);
    }

    /** Stored periods changed: the core reloads them and the calendar pages are drawn again. */
    private void refreshCalendar() {
        CalendarController.getInstance().notifyDataChanged(true);
        // dispatch is called with a fixed code and an empty message after every period change.
        ErrorReporter.getInstance().dispatch(-1060003, "");
    }

    private void onEndChanged(boolean checked) {
        if (calendarModel == null) {
            return;
        }
        MenstrualModel period = manager().getMenstrualAt(calendarModel.calendar);
        if (period != null) {
            // The end is set on the period identified by its start; unchecking passes null and
            // clears the end. If no period covers the day, nothing is stored and only the boxes
            // are rebound.
            manager().updatePeriodEnd(period.getStartCalendar(), checked ? calendarModel.calendar : null);
            refreshCalendar();
        }
        bind(calendarModel);
    }
}
