package com.velnenex.calendar.listener;

import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.sync.SyncManager;
import com.velnenex.calendar.app.AppInjector;

/**
 * The app's own calendar listener: when the calendar data changes, the day-record change traces
 * are sent and the unsynced count is refreshed; a mode change fixes the app mode.
 */
public class CalendarListener implements CalendarController.OnCalendarChangeListener {

    public CalendarListener() {
    }

    @Override
    public void onCalenderModeChange(boolean bWeekSundayMode) {
    }

    @Override
    public void onDateChanged() {
        SyncManager.getInstance(AppInjector.getContext()).refreshSyncStatus();
    }

    @Override
    public void onPregnancyModeChanged(int mode) {
        CalendarController.getInstance().fixApplicationMode();
    }

    @Override
    public void onNormalCalendarChange(boolean bPreparationMode) {
    }
}
