/*
 * Builds the health analysis page in onCreate. Three card helpers are created in state 0, given
 * this activity's TAG as their key, bound to their views and loaded. The period analysis text is
 * computed from CalendarController's cycles and pregnancies. onDestroy removes subscriptions under
 * TAG and unregisters the love helper from EventBus.
 */
package com.velnenex.calendar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.velnenex.calendar.R;
import com.velnenex.calendar.activity.main.AnalysisMainBaseHelper;
import com.velnenex.calendar.activity.main.BabySymptomHelper;
import com.velnenex.calendar.activity.main.HabitHelper;
import com.velnenex.calendar.activity.main.LoveHelper;
import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.controller.rx.SubscriptionManager;
import com.velnenex.calendar.mananger.analysis.AnalysisDisplayHelper;
import com.velnenex.calendar.mananger.analysis.MenstrualAnalyzer;
import com.velnenex.calendar.model.MenstrualAnalysisCalculateModel;

import de.greenrobot.event.EventBus;

/**
 * Health analysis page: the latest cycle's period analysis, and the habit, love and baby-symptom
 * cards; each card opens its own page.
 */
public class AnalysisMainActivity extends AnalysisBaseActivity {

    private static final String TAG = "AnalysisMainActivity";

    private HabitHelper habitHelper;
    private LoveHelper loveHelper;
    private BabySymptomHelper babySymptomHelper;

    public static void enter(Context context) {
        Intent intent = new Intent(context, AnalysisMainActivity.class);
        // The flag is always added, so enter works from any context, including the application
        // context.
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
        // Each load gets this callback, which ignores its result; nothing on this page reads the
        // loaded data.
        AnalysisMainBaseHelper.HelperCallback none = new AnalysisMainBaseHelper.HelperCallback() {
            @Override
            public void onResult(Object result) {
            }
        };
        // State 0 makes each card clickable, opening its detail page.
        habitHelper = new HabitHelper(this, 0);
        // All three helpers take TAG, the same key onDestroy passes to removeDisposables.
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
        // Baby symptoms use the compact view mode on this page.
        babySymptomHelper.refreshByState(BabySymptomHelper.VIEW_MODE_COMPACT, none);

        // The cycle list from withPredictedEnds goes with the pregnancy list into
        // buildLatestAnalysis, on this thread, before the text is set.
        MenstrualAnalysisCalculateModel latest = new MenstrualAnalyzer().buildLatestAnalysis(
                CalendarController.getInstance().getCycleManager().withPredictedEnds(),
                CalendarController.getInstance().getPregnancyManager().getPregnancyList());
        ((TextView) findViewById(R.id.tv_menstrual_analysis)).setText(describeMenstrual(latest));
    }

    /** The latest cycle's analysis in AnalysisDisplayHelper's texts. */
    private static String describeMenstrual(MenstrualAnalysisCalculateModel m) {
        // Without period data only the score is shown, on a single line.
        if (!m.isHaveMenstrual) {
            return "经期分析：" + AnalysisDisplayHelper.describeScore(m);
        }
        // Otherwise six labelled lines follow the heading, the last giving the abnormal-item
        // count, e.g. 异常项：2项.
        return "经期分析\n经期开始：" + AnalysisDisplayHelper.describePeriodStart(m)
                + "\n经期天数：" + AnalysisDisplayHelper.describePeriodDuration(m)
                + "\n月经量：" + AnalysisDisplayHelper.describeFlow(m)
                + "\n痛经：" + AnalysisDisplayHelper.describeTongjing(m)
                + "\n得分：" + AnalysisDisplayHelper.describeScore(m)
                + "\n异常项：" + AnalysisDisplayHelper.countAbnormalItems(m) + "项";
    }

    @Override
    protected void onDestroy() {
        SubscriptionManager.getInstance().removeDisposables(TAG);
        // Only loveHelper is unregistered, as LoveAnalysisOneActivity also does; the other two
        // helpers are not.
        EventBus.getDefault().unregister(loveHelper);
        super.onDestroy();
    }
}
