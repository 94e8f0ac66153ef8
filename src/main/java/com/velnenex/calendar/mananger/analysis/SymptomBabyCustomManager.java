/*
 * Counts the user's own baby symptoms by name: symptomsOf pulls the names out of each baby
 * record's custom-symptom JSON text and toModel turns each name and its count into a
 * SymptomAnalysisModel, while the counting and ordering are done in BabySymptomCounter.
 */
package com.velnenex.calendar.mananger.analysis;

import com.velnenex.calendar.model.SymptomAnalysisModel;
import com.velnenex.calendar.model.SymptomBabyModel;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * How often each of the user's own baby symptoms was recorded, most frequent first.
 */
public class SymptomBabyCustomManager extends BabySymptomCounter<String> {
    private static final SymptomBabyCustomManager INSTANCE = new SymptomBabyCustomManager();

    public static SymptomBabyCustomManager getInstance() {
        return INSTANCE;
    }

    @Override
    protected List<String> symptomsOf(SymptomBabyModel baby) {
        List<String> names = new ArrayList<String>();
        try {
            // If the text is not a valid JSON array the constructor throws before any name is
            // added, so the record contributes nothing.
            JSONArray array = new JSONArray(baby.getSympCustom());
            for (int i = 0; i < array.length(); i++) {
                names.add(array.optString(i));
            }
        } catch (JSONException ignored) {
        }
        return names;
    }

    @Override
    protected SymptomAnalysisModel toModel(String name, int count) {
        // Custom symptoms carry no id, so -1 is passed and the name alone identifies the entry.
        return new SymptomAnalysisModel(4, -1, count, name);
    }
}
