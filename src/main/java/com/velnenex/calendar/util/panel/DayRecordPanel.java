package com.velnenex.calendar.util.panel;

import android.content.Context;

import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.model.CalendarModel;
import com.velnenex.calendar.model.CalendarRecordModel;

/**
 * A panel that records an item of the day record through the calendar core.
 */
public abstract class DayRecordPanel extends BasePanelView {

    protected CalendarRecordModel record;

    public DayRecordPanel(Context context) {
        super(context);
    }

    @Override
    protected void bind(CalendarModel model) {
        record = CalendarController.getInstance().getRecordController().getRecord(model.calendar);
        model.record = record;
        showRecord();
    }

    protected abstract void showRecord();

    /** Stores the changed record and lets the calendar redraw. */
    protected void save() {
        CalendarController.getInstance().getRecordController().updateRecord(record);
        CalendarController.getInstance().notifyDataChanged(false);
    }
}
