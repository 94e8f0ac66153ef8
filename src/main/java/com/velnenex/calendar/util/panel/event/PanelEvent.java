package com.velnenex.calendar.util.panel.event;

/**
 * Posted when the calendar screen is left: open panel pop-ups close.
 */
public class PanelEvent {
}
