/*
 * Hosts LoveHelper in state 1 on a page opened through AnalysisRecordActivity.open, so the
 * go-record button reaches the opener's callback. The load callback only hides the loading view,
 * and onDestroy unregisters the helper from EventBus.
 */
package com.velnenex.calendar.activity.love;

import android.content.Context;
import android.os.Bundle;

import com.velnenex.calendar.R;
import com.velnenex.calendar.activity.AnalysisRecordActivity;
import com.velnenex.calendar.activity.main.AnalysisMainBaseHelper;
import com.velnenex.calendar.activity.main.LoveHelper;
import com.velnenex.calendar.callback.HabitAnalysisCallback;

import de.greenrobot.event.EventBus;

/**
 * Love analysis page: the love card in full (counts, fertile-window count, score, reference link)
 * and a button to go and record.
 */
public class LoveAnalysisOneActivity extends AnalysisRecordActivity {

    private LoveHelper loveHelper;

    public static void enter(Context context, HabitAnalysisCallback externalCallback) {
        open(context, LoveAnalysisOneActivity.class, externalCallback);
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.layout_analy_love_1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle("爱爱分析");
        // The helper binds views only after super.onCreate has inflated the child layout.
        loveHelper = new LoveHelper(this, 1);
        loveHelper.initViews();
        initLoadingView();
        loveHelper.loadLoveData(new AnalysisMainBaseHelper.HelperCallback() {
            @Override
            public void onResult(Object result) {
                // The loaded data is ignored; only the loading view changes here.
                hideLoadingView();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The helper is unregistered before the activity's own teardown runs.
        EventBus.getDefault().unregister(loveHelper);
        super.onDestroy();
    }
}
