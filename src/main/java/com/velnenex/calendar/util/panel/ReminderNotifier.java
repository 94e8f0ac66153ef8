/*
 * Creates the explain helper, registers it on the default EventBus, and builds the habit score
 * helper from the vs_habit_score stub in the panel root. Day changes go to the explain helper,
 * which then refreshes its status text. clear and doRecycle stop its pending timers, and release
 * unregisters both helpers' events, pairing with the registration made here.
 */
package com.velnenex.calendar.util.panel;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.velnenex.calendar.R;
import com.velnenex.calendar.model.CalendarModel;

import de.greenrobot.event.EventBus;

/**
 * Day helper of the panel: keeps the explain / tip bar (ExplainHelper) on the selected day and
 * registers it for the StateEvents that drive it; owns the habit score card (HabitPromoteHelper).
 */
public class ReminderNotifier {

    private final ExplainHelper explainHelper;
    private final HabitPromoteHelper habitPromoteHelper;

    public ReminderNotifier(PanelHelper panelHelper, Activity activity) {
        explainHelper = new ExplainHelper(panelHelper, activity);
        EventBus.getDefault().register(explainHelper);
        habitPromoteHelper = new HabitPromoteHelper((ViewStub) panelHelper.rootView.findViewById(R.id.vs_habit_score), activity);
    }

    /** The text view that shows the prediction for a future day. */
    public void bindPredictionView(TextView predictionView) {
        explainHelper.setStatusText(predictionView);
    }

    public void setCalendarModel(CalendarModel model) {
        explainHelper.setCalendarModel(model);
        explainHelper.updateStatusText();
    }

    /** Binds a panel item to the selected day. */
    public void bindItem(View itemView, int position) {
        // The tag is whatever day the explain helper holds, so it is null after doRecycle until a
        // day is set again.
        itemView.setTag(explainHelper.getCalendarModel());
    }

    /** Stops pending tip timers. */
    public void clear() {
        explainHelper.clearCallbacks();
    }

    public void doRecycle() {
        explainHelper.clearCallbacks();
        explainHelper.setCalendarModel(null);
    }

    public void release() {
        explainHelper.unregisterEvents();
        habitPromoteHelper.unregisterEvents();
    }
}
