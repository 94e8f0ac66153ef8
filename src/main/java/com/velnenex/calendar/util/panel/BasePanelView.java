/*
 * Base of every day panel: the constructor builds the view through createView, setCalendarModel
 * stores the day and calls bind, and doRecyle drops the day so click handlers that check
 * calendarModel stop acting.
 */
package com.velnenex.calendar.util.panel;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.velnenex.calendar.model.CalendarModel;

/**
 * A day panel under the calendar grid. Panels are made by PanelHelper by class name, through a
 * public (Context) constructor; rootView is what gets added to the panel list.
 */
public abstract class BasePanelView {

    public View rootView;
    protected Context context;
    protected Activity activity;
    protected CalendarModel calendarModel;

    public BasePanelView(Context context) {
        this.context = context;
        // createView runs before subclass field initializers, so a subclass field given an
        // initializer would overwrite what createView stored.
        rootView = createView(context);
    }

    protected abstract View createView(Context context);

    /** Shows the panel's record of the given day. */
    protected abstract void bind(CalendarModel model);

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCalendarModel(CalendarModel model) {
        this.calendarModel = model;
        if (model != null) {
            bind(model);
        }
    }

    public void doRecyle() {
        calendarModel = null;
    }
}
