/*
 * Callbacks from the day panel to its host; both take no arguments.
 */
package com.velnenex.calendar.util.panel;

/**
 * Told by the day panel when the user wants it expanded / collapsed or taps "back to today".
 */
public interface PanelListener {
    void onPanelToggle();

    void onTodayClick();
}
