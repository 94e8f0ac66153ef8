/*
 * Keeps "last_mode" and "change_count" in its own preferences file and logs each report.
 */
package com.velnenex.calendar.controller;

import android.content.Context;

import com.velnenex.sdk.core.Logger;

/**
 * Notes identity (mode) changes: how often the mode changed and the last one seen.
 */
public class ModeChangeController {
    private static final ModeChangeController INSTANCE = new ModeChangeController();

    public static ModeChangeController getInstance() {
        return INSTANCE;
    }

    /** oldMode -1 = unknown (reported from the current mode only). */
    public void onModeChange(Context context, int oldMode, int newMode) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("calendar_mode_change", Context.MODE_PRIVATE);
        int last = prefs.getInt("last_mode", -1);
        // With a known oldMode, the change is judged from the arguments; with -1 it is judged
        // against the stored last mode, and a first report with nothing stored never counts. For
        // example, with 0 stored, the call (-1, 2) counts as changed and change_count goes up by
        // one.
        boolean changed = oldMode >= 0 ? oldMode != newMode : last >= 0 && last != newMode;
        android.content.SharedPreferences.Editor e = prefs.edit().putInt("last_mode", newMode);
        if (changed) {
            e.putInt("change_count", prefs.getInt("change_count", 0) + 1);
        }
        e.apply();
        Logger.d("ModeChangeController", "mode " + oldMode + " -> " + newMode + (changed ? " (changed)" : ""));
    }
}
