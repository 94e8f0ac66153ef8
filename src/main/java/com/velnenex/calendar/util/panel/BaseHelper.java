/*
 * Holds the shared state of a panel helper: the PanelHelper, its root view, the host activity and
 * the selected day, plus hooks that subclasses override. Construction copies the root view first
 * and then runs bindViews and applySkin, so those overrides can already find views under rootView.
 */
package com.velnenex.calendar.util.panel;

import android.app.Activity;
import android.view.View;

import com.velnenex.calendar.model.CalendarModel;

/**
 * Base of the helpers that drive a part of the day panel (the explain / tip bar). They work on the
 * panel's root view and the day currently selected.
 */
public abstract class BaseHelper {

    protected View rootView;
    protected CalendarModel mCalendarModel;
    protected Activity mActivity;
    protected PanelHelper panelHelper;

    /**
     * Because bindViews and applySkin run inside this constructor, a subclass's own constructor
     * body has not run yet when its overrides are called.
     */
    public BaseHelper(PanelHelper panelHelper, Activity activity) {
        this.panelHelper = panelHelper;
        this.mActivity = activity;
        this.rootView = panelHelper.rootView;
        bindViews();
        applySkin();
    }

    public void setCalendarModel(CalendarModel model) {
        this.mCalendarModel = model;
    }

    public CalendarModel getCalendarModel() {
        return mCalendarModel;
    }

    public void unregisterEvents() {
    }

    public void bindViews() {
    }

    public void applySkin() {
    }

    /** Shows the view now and hides it again after the given seconds. */
    public void showAfterSeconds(final View view, int seconds) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        // The multiply uses a long, so 3 gives 3000 ms and large second counts don't overflow an
        // int; the view is set to GONE once the delay passes.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }, seconds * 1000L);
    }
}
