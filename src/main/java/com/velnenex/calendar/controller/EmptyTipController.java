/*
 * Lazily creates one gray, centred TextView inside the activity's content frame, then only changes
 * its text and visibility. The showEmptyTip and hideEmptyTip aliases forward to show and hide.
 */
package com.velnenex.calendar.controller;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A centred "nothing here" text laid over the screen's content.
 */
public class EmptyTipController {
    private final Activity activity;
    private TextView tipView;

    public EmptyTipController(Activity activity) {
        this.activity = activity;
    }

    /**
     * The view is built on the first call only and fills the whole content area, so it covers
     * whatever is shown there; later calls reuse it and only change the text. Like any view
     * change, this must run on the UI thread.
     */
    public void show(String text) {
        if (tipView == null) {
            tipView = new TextView(activity);
            tipView.setGravity(Gravity.CENTER);
            tipView.setTextColor(Color.GRAY);
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            content.addView(tipView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        tipView.setText(text);
        tipView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
    }

    public void showEmptyTip(String text) {
        show(text);
    }

    public void hideEmptyTip() {
        hide();
    }

    public boolean isShowing() {
        return tipView != null && tipView.getVisibility() == View.VISIBLE;
    }
}
