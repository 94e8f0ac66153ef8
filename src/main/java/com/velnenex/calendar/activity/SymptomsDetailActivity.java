/*
 * Passes a symptom between screens as four intent extras rather than the model object; onCreate
 * rebuilds a SymptomAnalysisModel from them to look up its description in SymptomDescRepository.
 */
package com.velnenex.calendar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.velnenex.calendar.R;
import com.velnenex.calendar.mananger.analysis.SymptomDescRepository;
import com.velnenex.calendar.model.SympDescModel;
import com.velnenex.calendar.model.SymptomAnalysisModel;
import com.velnenex.period.base.activity.MenstrualBaseActivity;

/**
 * One symptom of the health analysis: its name, how often it was recorded, and its description.
 */
public class SymptomsDetailActivity extends MenstrualBaseActivity {

    static final String KEY_NAME = "name";
    static final String KEY_COUNT = "count";
    static final String KEY_TYPE = "type";
    static final String KEY_FLAG = "flag";

    /**
     * showDetail and onCreate must use the same four keys; the new-task flag lets any context
     * start this page.
     */
    public static void showDetail(Context context, SymptomAnalysisModel model) {
        Intent intent = new Intent(context, SymptomsDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_NAME, model.name);
        intent.putExtra(KEY_COUNT, model.mCount);
        intent.putExtra(KEY_TYPE, model.mType);
        intent.putExtra(KEY_FLAG, model.flag);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_symptoms_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra(KEY_NAME);
        titleBarCommon.setTitle(name);
        ((TextView) findViewById(R.id.tv_symptom_name)).setText(name);
        ((TextView) findViewById(R.id.tv_symptom_count)).setText("近期记录" + getIntent().getIntExtra(KEY_COUNT, 0) + "次");
        // Constructor order is flag, type, count, name; a missing int extra comes back as 0.
        SymptomAnalysisModel model = new SymptomAnalysisModel(getIntent().getIntExtra(KEY_FLAG, 0),
                getIntent().getIntExtra(KEY_TYPE, 0), getIntent().getIntExtra(KEY_COUNT, 0), name);
        // No matching description leaves the text empty rather than failing.
        SympDescModel desc = SymptomDescRepository.getInstance().findSympDesc(model);
        ((TextView) findViewById(R.id.tv_symptom_desc)).setText(desc == null ? "" : desc.desc);
    }
}
