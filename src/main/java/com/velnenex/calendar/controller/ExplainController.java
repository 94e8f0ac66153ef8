/*
 * A singleton over one private preferences file, "calendar_explain", holding tip-bar flags and
 * counters; getters fall back to defaults when a key was never written. Methods without a
 * parameter reach the file through the context from AppInjector, and those taking an Activity go
 * through that activity. Both open the same file by name, so they share values. Setters write with
 * apply, so later reads see the change at once while the disk write runs in the background.
 */
package com.velnenex.calendar.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.velnenex.calendar.app.AppInjector;

/**
 * What the calendar's tip bar has shown and the user has tapped (kept in preferences).
 */
public class ExplainController {
    private static final ExplainController INSTANCE = new ExplainController();

    public static ExplainController getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("calendar_explain", Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return prefs(AppInjector.getContext());
    }

    /** The tip bar shows until the screen marks it done with setShown(false). */
    public boolean shouldShow() {
        // Defaults to true, so a fresh install shows the bar.
        return prefs().getBoolean("should_show", true);
    }

    public void setShown(boolean show) {
        prefs().edit().putBoolean("should_show", show).apply();
    }

    /** Weeks start on Monday when true. */
    public boolean isWeekAscending() {
        // An unset value reads as false, so weeks do not start on Monday until
        // setWeekAscending(true) is called.
        return prefs().getBoolean("week_ascending", false);
    }

    public void setWeekAscending(boolean ascending) {
        prefs().edit().putBoolean("week_ascending", ascending).apply();
    }

    public boolean isModeClicked(Activity activity) {
        return prefs(activity).getBoolean("mode_clicked", false);
    }

    public void setModeClicked(Activity activity, boolean clicked) {
        prefs(activity).edit().putBoolean("mode_clicked", clicked).apply();
    }

    public boolean isModeTipShown(Activity activity) {
        return prefs(activity).getBoolean("mode_tip_shown", false);
    }

    public void setModeTipShown(Activity activity, boolean shown) {
        prefs(activity).edit().putBoolean("mode_tip_shown", shown).apply();
    }

    public boolean isModeTipClicked(Activity activity) {
        return prefs(activity).getBoolean("mode_tip_clicked", false);
    }

    public void setModeTipClicked(Activity activity, boolean clicked) {
        prefs(activity).edit().putBoolean("mode_tip_clicked", clicked).apply();
    }

    public boolean isSymptomTipClicked() {
        return prefs().getBoolean("symptom_tip_clicked", false);
    }

    public void setSymptomTipClicked(boolean clicked) {
        prefs().edit().putBoolean("symptom_tip_clicked", clicked).apply();
    }

    /**
     * This only returns what was stored; a caller counting displays reads it, adds one and writes
     * the result back through setSymptomTipCount.
     */
    public int getSymptomTipCount() {
        return prefs().getInt("symptom_tip_count", 0);
    }

    public void setSymptomTipCount(int count) {
        prefs().edit().putInt("symptom_tip_count", count).apply();
    }

    public boolean isPainTipClicked() {
        return prefs().getBoolean("pain_tip_clicked", false);
    }

    public void setPainTipClicked(boolean clicked) {
        prefs().edit().putBoolean("pain_tip_clicked", clicked).apply();
    }

    /**
     * Follows the same read-then-write pattern as the symptom counter, under its own key, starting
     * at 0.
     */
    public int getPainTipCount() {
        return prefs().getInt("pain_tip_count", 0);
    }

    public void setPainTipCount(int count) {
        prefs().edit().putInt("pain_tip_count", count).apply();
    }
}
