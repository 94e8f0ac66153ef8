/*
 * Fills the poop analysis page once in onCreate from an injected ChouchouAnalysisController, whose
 * init must run before showSummary and showChart read from it. The static callback is set by enter
 * and cleared in onDestroy. Through it the page asks its opener to finish after starting the
 * record screen.
 */
package com.velnenex.calendar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenex.calendar.R;
import com.velnenex.calendar.app.AppInjector;
import com.velnenex.calendar.callback.HabitAnalysisCallback;
import com.velnenex.calendar.controller.ChouchouAnalysisController;

import com.velnenex.period.base.activity.MenstrualBaseActivity;

import java.util.List;

import javax.inject.Inject;

/**
 * Poop analysis: today's and all counts, the latest record's note, whether the latest day looks
 * clean, and the chart of counts per day (ChouchouAnalysisController). "记录臭臭" opens a fresh
 * record screen; the opener is told to close through the callback.
 */
public class ChouchouAnalysisActivity extends MenstrualBaseActivity {

    /**
     * Static because enter is static; a second enter before this page is destroyed overwrites it.
     */
    private static HabitAnalysisCallback callback;

    @Inject
    ChouchouAnalysisController mController;

    public static void enter(Context context, HabitAnalysisCallback finishCallback) {
        callback = finishCallback;
        Intent intent = new Intent(context, ChouchouAnalysisActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chouchou_analysis;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before mController.init below, or mController is still null.
        AppInjector.inject(this);
        titleBarCommon.setTitle(R.string.chouchou_analysis);
        mController.init();
        showSummary();
        showChart();
        findViewById(R.id.bt_chouchou_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is: the record screen starts, the opener is told to finish, then this
                // page closes.
                ChouchouActivity.enterActivity(getApplicationContext(), null);
                if (callback != null) {
                    callback.onFinished(null);
                }
                finish();
            }
        });
    }

    private void showSummary() {
        ((TextView) findViewById(R.id.tv_chouchou_summary)).setText(mController.getSummary(this));
        ((TextView) findViewById(R.id.tv_chouchou_total)).setText("累计记录" + mController.getTotalCount() + "次");
        ((TextView) findViewById(R.id.tv_chouchou_note)).setText(mController.getLatestNote());
        TextView clean = (TextView) findViewById(R.id.tv_chouchou_clean);
        // isDayClean is consulted only when a latest record exists; otherwise the empty tip string
        // is shown.
        if (mController.getLatestRecord() == null) {
            clean.setText(R.string.empty_chouchou_tip);
        } else {
            clean.setText(mController.isDayClean() ? "最近一天的臭臭正常" : "最近一天的臭臭有异常，请留意宝宝健康");
        }
    }

    private void showChart() {
        LinearLayout chart = (LinearLayout) findViewById(R.id.ll_chouchou_chart);
        // Cleared first so a repeated call does not duplicate rows.
        chart.removeAllViews();
        List<String> labels = mController.getXLabels();
        List<Float> values = mController.getYValues();
        // Stops at the shorter of the two lists, so unmatched labels or values are dropped.
        for (int i = 0; i < labels.size() && i < values.size(); i++) {
            // Padding labels equal to EMPTY_LABEL get no row.
            if (ChouchouAnalysisController.EMPTY_LABEL.equals(labels.get(i))) {
                continue;
            }
            TextView bar = new TextView(this);
            // Line breaks in labels become spaces and counts are rounded: a label with a line
            // break between a and b and value 2.6 shows as a b  3次.
            bar.setText(labels.get(i).replace('\n', ' ') + "  " + Math.round(values.get(i)) + "次");
            chart.addView(bar);
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared so the static field no longer refers to the opener after this page is gone.
        callback = null;
        super.onDestroy();
    }
}
