/*
 * Public-field row for the habit analysis list.
 */
package com.velnenex.calendar.model;

/**
 * A habit row of the habit analysis: name, times done, icon and advice.
 */
public class HabitModel {
    public String name;
    public int count;
    public int icon;
    public String des;
}
