/*
 * A process-wide singleton that reads the script assets under js/ on demand, caches their text by
 * name, and reports whether the pregnancy script could be loaded. It also gives the scripts the
 * user's average cycle, computed from the cycle manager's period list, either as a plain number or
 * wrapped in a JsCalendarState. init must run before isReady can turn true, and destroy empties
 * the cache and resets readiness.
 */
package com.velnenex.calendar.mananger.js;

import android.app.Activity;
import android.content.Context;

import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.model.MenstrualModel;
import com.velnenex.calendar.util.AssetFileUtil;
import com.velnenex.calendar.util.CalendarDateUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the calendar scripts (assets under js/) and the cycle state they use.
 */
public class CalendarJsManager {
    private static final String JS_DIR = "js/";
    private static final String PREGNANCY_JS = "pregnancy_odds.js";
    private static CalendarJsManager instance;

    private final Context context;
    private final Map<String, String> scripts = new HashMap<String, String>();
    private boolean ready;
    private boolean failIsUserDisus;
    private Activity activity;

    private CalendarJsManager(Context context) {
        // The application context is kept when there is one, so the singleton does not hold the
        // caller's own context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the first caller's context is used; later calls return the same instance and ignore
     * their argument.
     */
    public static synchronized CalendarJsManager getInstance(Context context) {
        if (instance == null) {
            instance = new CalendarJsManager(context);
        }
        return instance;
    }

    /** Loads the scripts; ready when the pregnancy script is there. */
    public synchronized void init() {
        // Readiness rests only on the pregnancy script having non-empty text.
        ready = loadJs(PREGNANCY_JS).length() > 0;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isCalendarReady() {
        return ready;
    }

    /**
     * After this, loadJs reads the assets again and init has to run once more before isReady is
     * true; the failure flag is left as it is.
     */
    public synchronized void destroy() {
        scripts.clear();
        ready = false;
        activity = null;
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    /** Remembers that the last script run failed for this user. */
    public void putFailIsUserDisus() {
        // Nothing in this class ever sets the flag back to false.
        failIsUserDisus = true;
    }

    public boolean isFailIsUserDisus() {
        return failIsUserDisus;
    }

    public String getPregnancyJsName() {
        return PREGNANCY_JS;
    }

    /** Source of the named script, "" when it is missing. */
    public synchronized String loadJs(String name) {
        // Only non-empty text is cached, so a missing script is read from the assets again on
        // every call.
        String js = scripts.get(name);
        if (js == null) {
            js = AssetFileUtil.readAssetText(context, JS_DIR + name);
            if (js.length() > 0) {
                scripts.put(name, js);
            }
        }
        return js;
    }

    public JsCalendarState getCalendarState() {
        List<MenstrualModel> list = CalendarController.getInstance().getCycleManager().getMenstrualList();
        // The average cycle and the period count both come from the same list read.
        return new JsCalendarState(averageCycle(list), list.size());
    }

    /** Average days between recorded period starts, 0 with fewer than two periods. */
    public int getAverageCycle() {
        return averageCycle(CalendarController.getInstance().getCycleManager().getMenstrualList());
    }

    /**
     * Uses only the newest and oldest starts, e.g. 4 periods whose first start is 88 days before
     * the last give 88 / 3 = 29.3, rounded to 29.
     */
    private static int averageCycle(List<MenstrualModel> newestFirst) {
        if (newestFirst.size() < 2) {
            return 0;
        }
        MenstrualModel newest = newestFirst.get(0);
        MenstrualModel oldest = newestFirst.get(newestFirst.size() - 1);
        int days = CalendarDateUtil.daysBetween(oldest.getStartCalendar(), newest.getStartCalendar());
        return Math.round(days / (float) (newestFirst.size() - 1));
    }
}
