/*
 * Counts baby symptoms over the records from a given day on. Subclass hooks pull the symptoms out
 * of each day's SymptomBabyModel and wrap each symptom and its count into a SymptomAnalysisModel.
 * The records come from CalendarController's record manager, and days without a baby model are
 * skipped.
 */
package com.velnenex.calendar.mananger.analysis;

import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.model.CalendarRecordModel;
import com.velnenex.calendar.model.SymptomAnalysisModel;
import com.velnenex.calendar.model.SymptomBabyModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * How often each baby symptom was recorded, most frequent first. Subclasses say which symptoms
 * a day's record holds and how a symptom is shown.
 */
public abstract class BabySymptomCounter<K> {

    /** The symptoms of one day's baby record. */
    protected abstract List<K> symptomsOf(SymptomBabyModel baby);

    protected abstract SymptomAnalysisModel toModel(K symptom, int count);

    /** The last 30 days. */
    public List<SymptomAnalysisModel> getRecentSymptoms() {
        Calendar from = CalendarController.getInstance().getDateManager().getToday();
        // Today minus 29 days, so the window holds today and the 29 days before it.
        from.add(Calendar.DAY_OF_YEAR, -29);
        return getSymptomsSince(from);
    }

    public List<SymptomAnalysisModel> getSymptomsSince(Calendar from) {
        // Symptoms are grouped by the equals and hashCode of K, and the linked map keeps the order
        // in which they were first seen.
        Map<K, Integer> counts = new LinkedHashMap<K, Integer>();
        for (CalendarRecordModel r : CalendarController.getInstance().getRecordManager().getRecordsSince(from)) {
            SymptomBabyModel baby = r.getSymptomBabyModel();
            if (baby != null) {
                for (K symptom : symptomsOf(baby)) {
                    Integer c = counts.get(symptom);
                    // A symptom listed twice in one day's record counts twice.
                    counts.put(symptom, c == null ? 1 : c + 1);
                }
            }
        }
        List<SymptomAnalysisModel> list = new ArrayList<SymptomAnalysisModel>();
        for (Map.Entry<K, Integer> e : counts.entrySet()) {
            list.add(toModel(e.getKey(), e.getValue()));
        }
        Collections.sort(list, new Comparator<SymptomAnalysisModel>() {
            @Override
            public int compare(SymptomAnalysisModel a, SymptomAnalysisModel b) {
                // Sorts by descending count; Collections.sort is stable, so equal counts keep the
                // order in which the symptoms first appeared.
                return b.mCount - a.mCount;
            }
        });
        return list;
    }
}
