package com.velnenex.calendar.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The day panel under the month grid. Collapsed it sits below the grid; expanded it is moved up
 * over the grid (to the top of its scroll range) so more panels show.
 */
public class CalendarPanelScrollerView extends FrameLayout {

    public interface PanelScrollListener {
        void onScrollPosition(int position);

        void onScrollFinish(boolean expanded);
    }

    private CalendarScrollView scrollView;
    private PanelScrollListener scrollListener;
    private boolean expanded;
    private int minRange;
    private int maxRange;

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

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expand) {
        expanded = expand;
        int position = expand ? minRange - maxRange : 0;
        setTranslationY(position);
        if (!expand && scrollView != null) {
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
            setTranslationY(expanded ? minRange - maxRange : 0);
        }
    }
}
