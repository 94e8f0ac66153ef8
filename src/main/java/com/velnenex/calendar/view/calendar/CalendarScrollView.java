/*
 * A plain ScrollView with nothing of its own added; CalendarPanelScrollerView reads its scrollY to
 * allow a downward toggle only at the top, and resets it to 0 on collapse.
 */
package com.velnenex.calendar.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling list of day panels under the calendar grid.
 */
public class CalendarScrollView extends ScrollView {

    public CalendarScrollView(Context context) {
        super(context);
    }

    public CalendarScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
