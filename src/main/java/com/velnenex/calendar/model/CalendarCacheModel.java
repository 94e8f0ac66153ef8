/*
 * A plain holder filled by the code that lays out a month page.
 */
package com.velnenex.calendar.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One month page of the calendar: the day models of its grid and the number of week lines used.
 */
public class CalendarCacheModel {
    public int linecount;
    public int position;
    /**
     * Starts empty, so readers never see a null list.
     */
    public List<CalendarModel> list = new ArrayList<CalendarModel>();
}
