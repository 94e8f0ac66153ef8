/*
 * One armed alarm. cancelAlarms matches on id, type and tag, isAlarmRegistered also compares
 * calendar, and pendingIntent is what gets cancelled.
 */
package com.velnenex.menstrualcycle.ui.reminder;

import android.app.PendingIntent;

import java.util.Calendar;

/**
 * An armed alarm: its PendingIntent, the reminder id, type and tag (user id), and the time.
 */
public class ReminderItem {
    public PendingIntent pendingIntent;
    public long id;
    public int type;
    public String tag;
    public Calendar calendar;
}
