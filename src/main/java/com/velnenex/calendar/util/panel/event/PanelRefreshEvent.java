package com.velnenex.calendar.util.panel.event;

/**
 * Posted when the day panels are shown again for another day: transient cards hide.
 */
public class PanelRefreshEvent {
}
