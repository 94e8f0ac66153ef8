/*
 * Builds the pager's month views and keeps them, so that a later change of week start can lay out
 * again every page that is showing. createViews must run first, or setWeekStartIndex has no views
 * to refresh.
 */
package com.velnenex.calendar.view;

import com.velnenex.calendar.activity.CalendarFragment;

/**
 * Makes the recycled month views of the calendar pager.
 */
public class CalendarViewFactory {

    /**
     * Array from the last createViews call; it is null until that call is made.
     */
    private CalendarView[] views;

    public CalendarView[] createViews(CalendarFragment fragment, int count, CalendarView.OnViewEventListener listener) {
        views = new CalendarView[count];
        for (int i = 0; i < count; i++) {
            views[i] = new CalendarView(fragment.getActivity(), i, listener);
        }
        return views;
    }

    /** 0: Sunday first, 1: Monday first; the shown pages are laid out again. */
    public void setWeekStartIndex(int index) {
        CalendarView.weekStartIndex = index;
        // Cached month layouts made with the old week start are dropped before the pages are drawn
        // again.
        com.velnenex.calendar.controller.CalendarCacheController.getInstance().getCache().clear();
        if (views != null) {
            for (CalendarView view : views) {
                // Pages below 0 have no month bound yet and are skipped; setting a page to its own
                // number rebuilds it with the new start.
                if (view.getPage() >= 0) {
                    view.setPage(view.getPage());
                }
            }
        }
    }
}
