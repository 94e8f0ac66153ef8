/*
 * A plain event whose public, mutable type field is its only payload; receivers act on its value.
 */
package com.velnenex.menstrualcycle.event;

/**
 * Tells the calendar screens to refresh; type 136 follows a change of cycle or period length.
 */
public class CalendarEvent {
    public int type;

    public CalendarEvent(int type) {
        this.type = type;
    }
}
