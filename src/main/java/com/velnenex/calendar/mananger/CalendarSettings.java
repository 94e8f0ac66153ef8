/*
 * Splits the calendar settings across two stores: the account's UserPrefs hold the cycle and
 * period lengths, and a private calendar_settings preference file holds the start date and
 * free-form flags. getStartDate asks the CalendarController singleton which default to use.
 */
package com.velnenex.calendar.mananger;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.util.DateFormatter;

import java.util.Calendar;

/**
 * The user's calendar settings: usual cycle and period length (kept with the user's account
 * settings), the start date of the feeding statistics and the calendar's own flags.
 */
public class CalendarSettings {
    private final Context context;
    private final SharedPreferences prefs;

    public CalendarSettings(Context context) {
        this.context = context;
        // MODE_PRIVATE keeps the file to this app; every write below uses apply(), which saves
        // asynchronously.
        prefs = context.getSharedPreferences("calendar_settings", Context.MODE_PRIVATE);
    }

    /** The user's usual cycle length (the account's user settings). */
    public int getCycleLength() {
        return UserPrefs.getInstance(context).getPeriodCircle();
    }

    public void setCycleLength(int days) {
        UserPrefs.getInstance(context).setPeriodCircle(days);
    }

    /** The user's usual period length (the account's user settings). */
    public int getPeriodDuration() {
        return UserPrefs.getInstance(context).getPeriodDuration();
    }

    public void setPeriodDuration(int days) {
        UserPrefs.getInstance(context).setPeriodDuration(days);
    }

    /** The stored start date; when none was stored, the baby's birth for a mother, else now. */
    public Calendar getStartDate() {
        // In count mode the default is the baby's birthday, which is already a copy; otherwise, or
        // when there is no birthday, the default is now.
        Calendar birth = CalendarController.getInstance().getCycleMode().isCountMode()
                ? CalendarController.getInstance().getBabyManager().getBirthday() : null;
        Calendar c = birth != null ? birth : Calendar.getInstance();
        // Whenever the key exists, the stored value replaces the default's time entirely.
        c.setTimeInMillis(prefs.getLong("start_date", c.getTimeInMillis()));
        return c;
    }

    public void setStartDate(Calendar day) {
        // Stores the start of the given day, so reading it back gives midnight.
        prefs.edit().putLong("start_date", DateFormatter.startOfDay(day).getTimeInMillis()).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void clear() {
        // A missing key reads as -1.
        long start = prefs.getLong("start_date", -1);
        // clear() wipes every key, and the start date alone is put back in the same commit, so it
        // survives a reset.
        SharedPreferences.Editor editor = prefs.edit().clear();
        (start < 0 ? editor : editor.putLong("start_date", start)).apply();
    }
}
