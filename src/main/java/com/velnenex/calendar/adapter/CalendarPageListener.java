/*
 * Keeps the fragment's selected day in step with the month pager. When a page is selected, the
 * selected Calendar moves into that month with its day of month kept and clamped, the fragment
 * gets the new date, and the page's recycled view marks the day. The fragment's own page handling
 * is posted to run later and is skipped if another page has been selected in the meantime.
 * Scrolling state goes to the fragment as a flag, and refresh and update drop the month cache
 * before redrawing.
 */
package com.velnenex.calendar.adapter;

import android.support.v4.view.ViewPager;

import com.velnenex.calendar.activity.CalendarFragment;
import com.velnenex.calendar.controller.CalendarCacheController;
import com.velnenex.calendar.model.DateModel;
import com.velnenex.calendar.view.CalendarView;

import java.util.Calendar;

/**
 * Follows the calendar pager: when a month page is selected it keeps the selected day of the
 * month (clamped to the month's length) and hands the page to CalendarFragment.onPageSelected.
 */
public class CalendarPageListener implements ViewPager.OnPageChangeListener {

    private final CalendarFragment fragment;
    private final CalendarPagerAdapter adapter;
    /**
     * Holds the last selected page; the posted runnable compares against it so that only the
     * newest selection is handed on.
     */
    private int currentIndex;

    public CalendarPageListener(CalendarFragment fragment, CalendarPagerAdapter adapter, int currentIndex) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.currentIndex = currentIndex;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        Calendar selected = fragment.getSelectedCalendar();
        if (selected != null && CalendarCacheController.getPageOfMonth(selected) != position) {
            Calendar month = CalendarCacheController.getMonthOfPage(position);
            // Example: if the selected day is 31 January and the new page is a 28-day February,
            // the day becomes 28.
            int day = Math.min(selected.get(Calendar.DAY_OF_MONTH), month.getActualMaximum(Calendar.DAY_OF_MONTH));
            Calendar moved = (Calendar) selected.clone();
            moved.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), day);
            selected.setTimeInMillis(moved.getTimeInMillis());
        }
        if (selected != null) {
            fragment.setCurrentDate(new DateModel(selected));
            CalendarView view = adapter.getView(position);
            // Pages share views by index modulo the array length, so the view may show another
            // page; the day is marked only when it shows this one.
            if (view.getPage() == position) {
                view.selectDay(selected);
            }
        }
        // handed on after the current pass, once the fragment has set up its panels
        final int page = position;
        fragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Fast swiping updates currentIndex before earlier runnables run, so only the last
                // selected page reaches the fragment.
                if (page == currentIndex) {
                    fragment.onPageSelected(page, fragment.isHandlePageSelected(), fragment.isScrollToRange());
                }
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        fragment.setScrolling(state != ViewPager.SCROLL_STATE_IDLE);
    }

    /** Data changed: rebuild the month models and lay out the shown pages again. */
    public void refresh() {
        CalendarCacheController.getInstance().getCache().clear();
        adapter.refresh();
    }

    /** Settings or cycle changed: refresh, then select the current page again. */
    public void update(boolean handlePageSelected, boolean scrollToRange) {
        refresh();
        fragment.onPageSelected(currentIndex, handlePageSelected, scrollToRange);
    }
}
