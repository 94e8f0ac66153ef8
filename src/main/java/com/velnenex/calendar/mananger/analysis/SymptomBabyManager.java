package com.velnenex.calendar.mananger.analysis;

import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.model.CalendarRecordModel;
import com.velnenex.calendar.model.SympDescModel;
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
 * How often each baby symptom (babaSymptom.json ids) was recorded, most frequent first.
 */
public class SymptomBabyManager {
    private static final SymptomBabyManager INSTANCE = new SymptomBabyManager();

    public static SymptomBabyManager getInstance() {
        return INSTANCE;
    }

    /** The last 30 days. */
    public List<SymptomAnalysisModel> getRecentSymptoms() {
        Calendar from = CalendarController.getInstance().getDateManager().getToday();
        from.add(Calendar.DAY_OF_YEAR, -29);
        return getSymptomsSince(from);
    }

    public List<SymptomAnalysisModel> getSymptomsSince(Calendar from) {
        Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>();
        for (CalendarRecordModel r : CalendarController.getInstance().getRecordManager().getRecordsSince(from)) {
            SymptomBabyModel baby = r.getSymptomBabyModel();
            if (baby != null) {
                for (int id : baby.getBabySymptoms()) {
                    Integer c = counts.get(id);
                    counts.put(id, c == null ? 1 : c + 1);
                }
            }
        }
        List<SymptomAnalysisModel> list = new ArrayList<SymptomAnalysisModel>();
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            list.add(new SymptomAnalysisModel(4, e.getKey(), e.getValue(), nameOf(e.getKey())));
        }
        sortByCount(list);
        return list;
    }

    static String nameOf(int id) {
        for (SympDescModel d : SymptomDescRepository.getInstance().babaSymptomDescs) {
            if (d.id == id) {
                return d.name;
            }
        }
        return "";
    }

    static void sortByCount(List<SymptomAnalysisModel> list) {
        Collections.sort(list, new Comparator<SymptomAnalysisModel>() {
            @Override
            public int compare(SymptomAnalysisModel a, SymptomAnalysisModel b) {
                return b.mCount - a.mCount;
            }
        });
    }
}
