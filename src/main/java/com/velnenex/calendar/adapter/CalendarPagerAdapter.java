/*
 * Supplies month pages to the calendar ViewPager from a fixed set of CalendarView objects, reused
 * by page index modulo the array length. An instantiated view is detached from any old parent,
 * given its page, marked with the fragment's selected day and added to the container, and refresh
 * redraws every view that holds a page.
 */
package com.velnenex.calendar.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.velnenex.calendar.activity.CalendarFragment;
import com.velnenex.calendar.view.CalendarView;

/**
 * Month pages of the calendar pager; page 0 is January 1970, pageCount pages in all. The month
 * views are recycled: page p is shown by views[p % views.length].
 */
public class CalendarPagerAdapter extends PagerAdapter {

    private final CalendarFragment fragment;
    private final int pageCount;
    private final CalendarView[] views;

    public CalendarPagerAdapter(CalendarFragment fragment, int pageCount, CalendarView[] views) {
        this.fragment = fragment;
        this.pageCount = pageCount;
        this.views = views;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    /** The month view that shows the given page. */
    public CalendarView getView(int position) {
        // Example: with 3 views, pages 5 and 8 both use views[2]; the view shows whichever page
        // was set on it last.
        return views[position % views.length];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CalendarView view = getView(position);
        // The reused view may still sit in a container for its previous page, and Android throws
        // when a view that already has a parent is added, so it is detached first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.setPage(position);
        view.selectDay(fragment.getSelectedCalendar());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        CalendarView view = (CalendarView) object;
        // the view may already show another page
        if (view.getPage() == position) {
            container.removeView(view);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Lays the shown pages out again from fresh day models. */
    public void refresh() {
        for (CalendarView view : views) {
            if (view.getPage() >= 0) {
                view.setPage(view.getPage());
                view.selectDay(fragment.getSelectedCalendar());
            }
        }
    }
}
