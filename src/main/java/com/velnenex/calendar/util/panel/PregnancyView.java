/*
 * Shows "孕" followed by the text the core's PregnancyManager returns for the day; anchorView is
 * the shown text view itself.
 */
package com.velnenex.calendar.util.panel;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.model.CalendarModel;

/**
 * Pregnancy panel: the pregnancy week of the day. anchorView tells when the panel has scrolled
 * into sight.
 */
public class PregnancyView extends BasePanelView {

    public View anchorView;
    private TextView text;

    public PregnancyView(Context context) {
        super(context);
    }

    @Override
    protected View createView(Context context) {
        text = new TextView(context);
        anchorView = text;
        return text;
    }

    @Override
    protected void bind(CalendarModel model) {
        // No text is cached, so the week follows whatever the manager holds at the time the day is
        // bound.
        text.setText("孕" + CalendarController.getInstance().getPregnancyManager().getPregnancyText(model.calendar));
    }
}
