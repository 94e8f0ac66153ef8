/*
 * Loads the day's record once per CalendarModel in bind and hands it to the subclass through
 * showRecord. Subclasses change record in place and then write it back through save.
 */
package com.velnenex.calendar.util.panel;

import android.content.Context;

import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.model.CalendarModel;
import com.velnenex.calendar.model.CalendarRecordModel;

/**
 * A panel that records an item of the day record through the calendar core. The panels of a day
 * share one record, read from the store when they are shown and kept on the day's model, so a save
 * keeps the items the others changed.
 */
public abstract class DayRecordPanel extends BasePanelView {

    protected CalendarRecordModel record;

    public DayRecordPanel(Context context) {
        super(context);
    }

    @Override
    protected void bind(CalendarModel model) {
        // The store is read only when the model has no record yet, so a second panel bound to the
        // same day edits the same object the first one changed.
        if (model.record == null) {
            model.record = CalendarController.getInstance().getRecordController().getRecord(model.calendar);
        }
        record = model.record;
        showRecord();
    }

    protected abstract void showRecord();

    /** Stores the changed record and lets the calendar redraw. */
    protected void save() {
        CalendarController.getInstance().getRecordController().updateRecord(record);
        // Passes false, while PeriodView passes true after period edits.
        CalendarController.getInstance().notifyDataChanged(false);
    }
}
