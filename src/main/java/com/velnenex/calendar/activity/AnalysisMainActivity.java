package com.velnenex.calendar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velnenex.calendar.R;
import com.velnenex.calendar.activity.main.AnalysisMainBaseHelper;
import com.velnenex.calendar.activity.main.BabySymptomHelper;
import com.velnenex.calendar.activity.main.HabitHelper;
import com.velnenex.calendar.activity.main.LoveHelper;
import com.velnenex.calendar.controller.rx.SubscriptionManager;

/**
 * Health analysis page: the habit, love and baby-symptom cards; each card opens its own page.
 */
public class AnalysisMainActivity extends AnalysisBaseActivity {

    private static final String TAG = "AnalysisMainActivity";

    private HabitHelper habitHelper;
    private LoveHelper loveHelper;
    private BabySymptomHelper babySymptomHelper;

    public static void enter(Context context) {
        Intent intent = new Intent(context, AnalysisMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.layout_analysis_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle("健康分析");
        AnalysisMainBaseHelper.HelperCallback none = new AnalysisMainBaseHelper.HelperCallback() {
            @Override
            public void onResult(Object result) {
            }
        };
        habitHelper = new HabitHelper(this, 0);
        habitHelper.initRxJavaKey(TAG);
        habitHelper.initViews();
        habitHelper.loadHabitData(none);

        loveHelper = new LoveHelper(this, 0);
        loveHelper.initRxJavaKey(TAG);
        loveHelper.initViews();
        loveHelper.loadLoveData(none);

        babySymptomHelper = new BabySymptomHelper(this, 0);
        babySymptomHelper.initRxJavaKey(TAG);
        babySymptomHelper.initViews();
        babySymptomHelper.refreshByState(BabySymptomHelper.VIEW_MODE_COMPACT, none);
    }

    @Override
    protected void onDestroy() {
        SubscriptionManager.getInstance().removeDisposables(TAG);
        super.onDestroy();
    }
}
