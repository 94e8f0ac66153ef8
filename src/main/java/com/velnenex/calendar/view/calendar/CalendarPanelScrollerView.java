/*
 * Moves the day panel by translation between a collapsed spot (0) and an expanded spot (minRange -
 * maxRange), and turns vertical swipes into toggle requests. dispatchTouchEvent only decides
 * whether a swipe should toggle; the panel moves when setExpanded is called, which also reports
 * the final position to the PanelScrollListener. setScrollRange should run before expanding,
 * because both ranges start at 0 and the expanded offset would then also be 0.
 */
package com.velnenex.calendar.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.velnenex.calendar.util.panel.PanelListener;

/**
 * The day panel under the month grid. Collapsed it sits below the grid; expanded it is moved up
 * over the grid (to the top of its scroll range) so more panels show. A drag or fling up on the
 * collapsed panel, or down on the expanded one scrolled to its top, asks the panel listener to toggle it.
 */
public class CalendarPanelScrollerView extends FrameLayout {

    /**
     * Told the panel's resting translation and its expanded state each time setExpanded runs.
     */
    public interface PanelScrollListener {
        void onScrollPosition(int position);

        void onScrollFinish(boolean expanded);
    }

    private CalendarScrollView scrollView;
    private PanelScrollListener scrollListener;
    private boolean expanded;
    private int minRange;
    private int maxRange;
    private PanelListener panelListener;
    /**
     * Raw screen Y of the last ACTION_DOWN; ACTION_UP measures the swipe from it.
     */
    private float downY;

    public CalendarPanelScrollerView(Context context) {
        super(context);
    }

    public CalendarPanelScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollView(CalendarScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setScrollListener(PanelScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setPanelListener(PanelListener listener) {
        this.panelListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Screen coordinates are used, so the measured distance does not depend on the panel's
            // own translation.
            downY = ev.getRawY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && panelListener != null) {
            float dy = ev.getRawY() - downY;
            // A toggle needs a swipe longer than the touch slop, in the direction opposite to the
            // current state (up when collapsed, down when expanded). A downward swipe also needs
            // the inner list at its top, so scrolling the list back up does not collapse the
            // panel. Example: expanded, dy = +80 px, slop 24, scrollY 0, so the panel toggles.
            if (Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop() && (dy < 0) != expanded
                    && (dy < 0 || scrollView == null || scrollView.getScrollY() == 0)) {
                panelListener.onPanelToggle();
            }
        }
        // The event is always passed on, so children still scroll and take clicks even when a
        // toggle fires.
        return super.dispatchTouchEvent(ev);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expand) {
        expanded = expand;
        // Example: min -600 and max -200 give -400 when expanded, which moves the panel 400 px up.
        int position = expand ? minRange - maxRange : 0;
        setTranslationY(position);
        if (!expand && scrollView != null) {
            // Collapsing puts the inner list back at its top, so the next expand starts there.
            scrollView.scrollTo(0, 0);
        }
        if (scrollListener != null) {
            scrollListener.onScrollPosition(position);
            scrollListener.onScrollFinish(expand);
        }
    }

    /** min: offset when expanded, max: offset when collapsed (both negative, in px). */
    public void setScrollRange(int min, int max, boolean scrollToRange) {
        minRange = min;
        maxRange = max;
        if (scrollToRange) {
            // Applies the offset for the current state again under the new ranges, without telling
            // the scroll listener.
            setTranslationY(expanded ? minRange - maxRange : 0);
        }
    }
}
