/*
 * A process-wide singleton that lazily makes one habit manager and one love manager and hands out
 * the same objects until release clears them.
 */
package com.velnenex.calendar.controller;

import com.velnenex.calendar.app.AppInjector;
import com.velnenex.calendar.mananger.analysis.HabitManagerCalendar;
import com.velnenex.calendar.mananger.analysis.LoveManagerCalendar;

/**
 * The analysis managers shared by the analysis screens, made on first use.
 */
public class ManagerRegistry {
    private static final ManagerRegistry INSTANCE = new ManagerRegistry();
    private HabitManagerCalendar habitManager;
    private LoveManagerCalendar loveManager;

    public static ManagerRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Lazily built and cached; synchronized so concurrent first calls share one instance.
     */
    public synchronized HabitManagerCalendar getHabitManager() {
        if (habitManager == null) {
            habitManager = new HabitManagerCalendar();
        }
        return habitManager;
    }

    public synchronized LoveManagerCalendar getLoveManager() {
        if (loveManager == null) {
            loveManager = new LoveManagerCalendar(AppInjector.getContext());
        }
        return loveManager;
    }

    /** Drops the managers (and their caches) when the analysis screens close. */
    public synchronized void release() {
        // After this, the next getter call builds a new manager, while callers still holding the
        // old object keep using it.
        habitManager = null;
        loveManager = null;
    }
}
