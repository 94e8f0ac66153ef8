/*
 * Derives the baby's birthday from the PregnancyManager's list. It scans from the end of the list
 * and takes the finish day of the first finished pregnancy it meets.
 */
package com.velnenex.calendar.mananger;

import com.velnenex.calendar.model.PregnancyModel;

import java.util.Calendar;
import java.util.List;

/**
 * The baby of a mother: born on the day her last pregnancy ended.
 */
public class BabyManager {
    private final PregnancyManager pregnancyManager;

    public BabyManager(PregnancyManager pregnancyManager) {
        this.pregnancyManager = pregnancyManager;
    }

    /** Birthday (a copy), or null when no pregnancy has ended. */
    public Calendar getBirthday() {
        List<PregnancyModel> list = pregnancyManager.getPregnancyList();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).isFinished()) {
                // Returns a clone, so callers can change the Calendar without touching the
                // pregnancy record.
                return (Calendar) list.get(i).getCalendarFinish().clone();
            }
        }
        return null;
    }

    /**
     * Gives the same result as getBirthday.
     */
    public Calendar getBirthdayCalendar() {
        return getBirthday();
    }
}
