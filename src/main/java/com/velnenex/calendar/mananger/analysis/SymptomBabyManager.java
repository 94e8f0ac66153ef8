/*
 * Counts baby symptoms by numeric id for BabySymptomCounter: symptomsOf boxes each record's ids,
 * and toModel pairs an id and its count with the display name found in SymptomDescRepository.
 */
package com.velnenex.calendar.mananger.analysis;

import com.velnenex.calendar.model.SympDescModel;
import com.velnenex.calendar.model.SymptomAnalysisModel;
import com.velnenex.calendar.model.SymptomBabyModel;

import java.util.ArrayList;
import java.util.List;

/**
 * How often each baby symptom (babaSymptom.json ids) was recorded, most frequent first.
 */
public class SymptomBabyManager extends BabySymptomCounter<Integer> {
    private static final SymptomBabyManager INSTANCE = new SymptomBabyManager();

    public static SymptomBabyManager getInstance() {
        return INSTANCE;
    }

    @Override
    protected List<Integer> symptomsOf(SymptomBabyModel baby) {
        List<Integer> ids = new ArrayList<Integer>();
        // Each int id is boxed so it can serve as the counter's key.
        for (int id : baby.getBabySymptoms()) {
            ids.add(id);
        }
        return ids;
    }

    @Override
    protected SymptomAnalysisModel toModel(Integer id, int count) {
        return new SymptomAnalysisModel(4, id, count, nameOf(id));
    }

    /**
     * Linear search of the baby symptom descriptions; an id with no description gives an empty
     * name rather than null.
     */
    static String nameOf(int id) {
        for (SympDescModel d : SymptomDescRepository.getInstance().babaSymptomDescs) {
            if (d.id == id) {
                return d.name;
            }
        }
        return "";
    }
}
