package com.velnenex.framework.statistics;

import android.content.Context;

import java.util.HashMap;

/**
 * Dispatches a statistics record for a path (e.g. "/step_collect") to the local recorder.
 */
public class StatisticsDispatcher {
    private static StatisticsDispatcher instance;
    private final Context context;

    public static synchronized StatisticsDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsDispatcher(context == null ? null : context.getApplicationContext());
        }
        return instance;
    }

    private StatisticsDispatcher(Context context) {
        this.context = context;
    }

    public void post(String path, HashMap params) {
        GaManager.getInstance(context).record(path, params);
    }
}
