/*
 * Singleton that caches the period-record count. refresh only marks the cache dirty. The next
 * getCount reloads the size of the period list from CalendarController and clears the mark, and
 * saveMenstrualRecordDataCount writes that count to SharedPreferences.
 */
package com.velnenex.calendar.statistics;

import android.content.Context;

import com.velnenex.calendar.app.AppInjector;
import com.velnenex.calendar.controller.CalendarController;

/**
 * Counts the user's period records; the count is refreshed on every change of the period table
 * and saved for the statistics.
 */
public class MenstrualRecordCounter {
    private static final MenstrualRecordCounter INSTANCE = new MenstrualRecordCounter();
    /**
     * Starts true, so the first getCount loads the list. It is volatile so a refresh from another
     * thread is seen by the next getCount.
     */
    private volatile boolean dirty = true;
    private int count;

    public static MenstrualRecordCounter getInstance() {
        return INSTANCE;
    }

    /** The period table changed. */
    public void refresh() {
        dirty = true;
    }

    /**
     * Synchronized so two callers after one refresh reload the list only once. Several refreshes
     * in a row still cause a single reload.
     */
    public synchronized int getCount() {
        if (dirty) {
            dirty = false;
            count = CalendarController.getInstance().getMenstrualManager().getMenstrualList().size();
        }
        return count;
    }

    public void saveMenstrualRecordDataCount() {
        Context context = AppInjector.getContext();
        // Stored under "menstrual_record_count" in the private "calendar_statistics" file. apply
        // writes to disk in the background.
        context.getSharedPreferences("calendar_statistics", Context.MODE_PRIVATE).edit()
                .putInt("menstrual_record_count", getCount()).apply();
    }
}
