/*
 * Acts only on pregnancy mode changes, which it forwards by asking the CalendarController
 * singleton to fix the application mode; all other calendar events are ignored.
 */
package com.velnenex.calendar.listener;

import com.velnenex.calendar.controller.CalendarController;

/**
 * The app's own calendar listener: a mode change fixes the app mode.
 */
public class CalendarListener implements CalendarController.OnCalendarChangeListener {

    public CalendarListener() {
    }

    @Override
    public void onCalenderModeChange(boolean bWeekSundayMode) {
    }

    @Override
    public void onDateChanged() {
    }

    @Override
    public void onPregnancyModeChanged(int mode) {
        // Runs for every mode value; the mode argument is not passed on.
        CalendarController.getInstance().fixApplicationMode();
    }

    @Override
    public void onNormalCalendarChange(boolean bPreparationMode) {
    }
}
