package com.velnenex.framework.statistics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the app's click / page statistics; events are recorded by GaManager.
 */
public class StatisticsAgent {

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        GaManager.getInstance(context).record(eventId, params);
    }

    public static void track(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public static void onActivityDestroy(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", context == null ? "" : context.getClass().getSimpleName());
        GaManager.getInstance(context).record("page_destroy", params);
    }
}
