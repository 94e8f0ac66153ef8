/*
 * Opens through AnalysisRecordActivity.open, so the go-record button reaches the opener's
 * callback. The symptom helper runs in state 1, refreshes in full view mode, and hands back a map
 * whose lists become the symptom rows.
 */
package com.velnenex.calendar.activity.babasymp;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenex.calendar.R;
import com.velnenex.calendar.activity.AnalysisRecordActivity;
import com.velnenex.calendar.activity.main.AnalysisMainBaseHelper;
import com.velnenex.calendar.activity.main.BabySymptomHelper;
import com.velnenex.calendar.callback.HabitAnalysisCallback;
import com.velnenex.calendar.model.SymptomAnalysisModel;

import java.util.List;
import java.util.Map;

/**
 * Baby symptom analysis page: the baby-symptom card in full and each recorded symptom with its
 * count, and a button to go and record.
 */
public class BabySymptomAnalysisActivity extends AnalysisRecordActivity {

    private BabySymptomHelper symptomHelper;

    public static void enter(Context context, HabitAnalysisCallback externalCallback) {
        open(context, BabySymptomAnalysisActivity.class, externalCallback);
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.layout_analy_baby_symptom;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle("宝宝症状分析");
        // State 1 gives the simple card, not the clickable one that opens this page.
        symptomHelper = new BabySymptomHelper(this, 1);
        symptomHelper.initViews();
        // The loading view stays up until the helper's callback hides it.
        initLoadingView();
        symptomHelper.refreshByState(BabySymptomHelper.VIEW_MODE_FULL, new AnalysisMainBaseHelper.HelperCallback() {
            @Override
            public void onResult(Object result) {
                hideLoadingView();
                showSymptoms((Map) result);
            }
        });
    }

    private void showSymptoms(Map result) {
        LinearLayout list = (LinearLayout) findViewById(R.id.ll_symptom_list);
        list.removeAllViews();
        // Only the lists under keys 4 and 5 are read, in that order; each must be present as a
        // list, or the loop throws.
        for (Object key : new Object[]{4, 5}) {
            for (Object o : (List) result.get(key)) {
                SymptomAnalysisModel model = (SymptomAnalysisModel) o;
                // Symptoms with a zero count get no row; a count of 3 for a symptom named X shows
                // as X  3次.
                if (model.mCount > 0) {
                    TextView row = new TextView(this);
                    row.setText(model.name + "  " + model.mCount + "次");
                    list.addView(row);
                }
            }
        }
    }
}
