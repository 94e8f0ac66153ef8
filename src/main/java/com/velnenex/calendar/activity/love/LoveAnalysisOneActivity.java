package com.velnenex.calendar.activity.love;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velnenex.calendar.R;
import com.velnenex.calendar.activity.AnalysisBaseActivity;
import com.velnenex.calendar.activity.main.AnalysisMainBaseHelper;
import com.velnenex.calendar.activity.main.LoveHelper;
import com.velnenex.calendar.callback.HabitAnalysisCallback;

/**
 * Love analysis page: the love card in full (counts, fertile-window count, score, reference link)
 * and a button to go and record.
 */
public class LoveAnalysisOneActivity extends AnalysisBaseActivity {

    private static HabitAnalysisCallback callback;
    private LoveHelper loveHelper;

    public static void enter(Context context, HabitAnalysisCallback externalCallback) {
        callback = externalCallback;
        Intent intent = new Intent(context, LoveAnalysisOneActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.layout_analy_love_1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle("爱爱分析");
        loveHelper = new LoveHelper(this, 1);
        loveHelper.initViews();
        initLoadingView();
        loveHelper.loadLoveData(new AnalysisMainBaseHelper.HelperCallback() {
            @Override
            public void onResult(Object result) {
                hideLoadingView();
            }
        });
        findViewById(R.id.bt_go_record).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_go_record) {
            if (callback != null) {
                callback.onRecordClick(null);
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        callback = null;
        super.onDestroy();
    }
}
