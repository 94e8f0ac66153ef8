/*
 * Moves the month grid up and down by translation to follow the day panel. moveTo records how far
 * the selected row is from the top, setPosition tracks a drag, and setScrolling either pins the
 * grid at that row or puts it back at 0.
 */
package com.velnenex.calendar.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Holds the month pager. While the day panel is expanded over the grid, the grid is moved up so
 * that the selected row stays visible above the panel.
 */
public class CalendarContentScrollerView extends LinearLayout {

    /**
     * Distance of the selected row from the grid top, in px; setPosition never moves the grid
     * further up than -rowOffset.
     */
    private int rowOffset;
    private boolean scrolling;

    public CalendarContentScrollerView(Context context) {
        super(context);
    }

    public CalendarContentScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Remembers how far the selected row is from the top of the grid. */
    public void moveTo(int top, int left) {
        rowOffset = top;
        // While the panel is expanded, a new selection moves the grid at once; while collapsed,
        // the offset waits for the next drag or setScrolling call.
        if (scrolling) {
            setTranslationY(-rowOffset);
        }
    }

    /** Follows the panel while it is dragged: position runs from 0 (collapsed) to negative values. */
    public void setPosition(int position) {
        // Clamped so the grid stops once the selected row reaches the top: with rowOffset 120,
        // position -300 gives a translation of -120.
        setTranslationY(Math.max(position, -rowOffset));
    }

    /** true while the panel is expanded: the grid stays moved up to the selected row. */
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
        setTranslationY(scrolling ? -rowOffset : 0);
    }
}
