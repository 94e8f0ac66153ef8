/*
 * Builds a LifeWayModel from HabitManagerCalendar: the record count becomes recordDays, six habit
 * day counts are copied by position, and the score is read from the record stats, which are
 * computed from the cycle mode's pregnancy flag and that record count.
 */
package com.velnenex.calendar.mananger.analysis;

import android.content.Context;

import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.model.CalendarRecordModel;
import com.velnenex.calendar.model.LifeWayModel;

import java.util.List;

/**
 * Life-style summary of the last 30 days from the habit records.
 */
public class LifeWayAnalysisManager {
    private final HabitManagerCalendar habitManager = new HabitManagerCalendar();

    public LifeWayAnalysisManager(Context context) {
    }

    public LifeWayModel getLifeWayModel() {
        LifeWayModel model = new LifeWayModel();
        List<CalendarRecordModel> records = habitManager.getHabitRecords();
        List<Integer> counts = habitManager.getHabitCounts();
        model.recordDays = records.size();
        // The counts list is read by index 0 to 5 in the order breakfast, fruit, drink, sport,
        // sanbu, poop; a list with fewer than six entries throws IndexOutOfBoundsException.
        model.breakfastDays = counts.get(0);
        model.fruitDays = counts.get(1);
        model.drinkDays = counts.get(2);
        model.sportDays = counts.get(3);
        model.sanbuDays = counts.get(4);
        model.poopDays = counts.get(5);
        Object score = habitManager.getRecordStats(CalendarController.getInstance().getCycleMode().isPregnant(), model.recordDays).get("score");
        // A stats map without a "score" entry gives a score of 0.
        model.score = score == null ? 0 : (Integer) score;
        return model;
    }
}
