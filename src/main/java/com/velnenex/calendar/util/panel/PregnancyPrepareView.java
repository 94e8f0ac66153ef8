/*
 * Shows one line of text for the day, chosen only from model.status. Statuses 3, 1 and 2 each have
 * their own text, and any other value falls back to the safe-period text; anchorView is the same
 * text view that is shown.
 */
package com.velnenex.calendar.util.panel;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velnenex.calendar.model.CalendarModel;

/**
 * Preparing-pregnancy panel: how likely the day is to conceive, from its cycle state. anchorView
 * tells when the panel has scrolled into sight.
 */
public class PregnancyPrepareView extends BasePanelView {

    public View anchorView;
    private TextView text;

    public PregnancyPrepareView(Context context) {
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
        String state;
        // For example, status 1 yields "备孕：易孕期，适合备孕".
        switch (model.status) {
            case 3:
                state = "排卵日，易孕指数最高";
                break;
            case 1:
                state = "易孕期，适合备孕";
                break;
            case 2:
                state = "月经期，不易受孕";
                break;
            default:
                state = "安全期，不易受孕";
                break;
        }
        text.setText("备孕：" + state);
    }
}
