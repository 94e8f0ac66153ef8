/*
 * Lets analysis pages report back to whoever opened them without passing objects through the
 * intent: open stores the callback in a static map keyed by page class, and the button handler
 * looks it up by getClass().
 */
package com.velnenex.calendar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velnenex.calendar.R;
import com.velnenex.calendar.callback.HabitAnalysisCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * An analysis page with a "go and record" button (bt_go_record): the button tells the opener's
 * callback (one per page class) and closes the page.
 */
public abstract class AnalysisRecordActivity extends AnalysisBaseActivity {

    private static final Map<Class<?>, HabitAnalysisCallback> callbacks = new HashMap<Class<?>, HabitAnalysisCallback>();

    protected static void open(Context context, Class<? extends AnalysisRecordActivity> page, HabitAnalysisCallback callback) {
        // A later open of the same page class replaces the stored callback.
        callbacks.put(page, callback);
        Intent intent = new Intent(context, page);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass layout must contain bt_go_record, or this line throws.
        findViewById(R.id.bt_go_record).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_go_record) {
            HabitAnalysisCallback callback = callbacks.get(getClass());
            if (callback != null) {
                // Called with null; the page finishes whether or not a callback exists.
                callback.onRecordClick(null);
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        callbacks.remove(getClass());
        super.onDestroy();
    }
}
