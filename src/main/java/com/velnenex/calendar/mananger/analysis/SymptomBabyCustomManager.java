package com.velnenex.calendar.mananger.analysis;

import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.model.CalendarRecordModel;
import com.velnenex.calendar.model.SymptomAnalysisModel;
import com.velnenex.calendar.model.SymptomBabyModel;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * How often each of the user's own baby symptoms was recorded, most frequent first.
 */
public class SymptomBabyCustomManager {
    private static final SymptomBabyCustomManager INSTANCE = new SymptomBabyCustomManager();

    public static SymptomBabyCustomManager getInstance() {
        return INSTANCE;
    }

    public List<SymptomAnalysisModel> getRecentSymptoms() {
        Calendar from = CalendarController.getInstance().getDateManager().getToday();
        from.add(Calendar.DAY_OF_YEAR, -29);
        return getSymptomsSince(from);
    }

    public List<SymptomAnalysisModel> getSymptomsSince(Calendar from) {
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (CalendarRecordModel r : CalendarController.getInstance().getRecordManager().getRecordsSince(from)) {
            SymptomBabyModel baby = r.getSymptomBabyModel();
            if (baby == null) {
                continue;
            }
            try {
                JSONArray names = new JSONArray(baby.getSympCustom());
                for (int i = 0; i < names.length(); i++) {
                    String name = names.optString(i);
                    Integer c = counts.get(name);
                    counts.put(name, c == null ? 1 : c + 1);
                }
            } catch (JSONException ignored) {
            }
        }
        List<SymptomAnalysisModel> list = new ArrayList<SymptomAnalysisModel>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            list.add(new SymptomAnalysisModel(4, -1, e.getValue(), e.getKey()));
        }
        SymptomBabyManager.sortByCount(list);
        return list;
    }
}
