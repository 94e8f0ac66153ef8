/*
 * Keeps three on/off flags in a private SharedPreferences file, one key each. Reads default to
 * true, so a flag that was never written counts as on. The single shared instance holds no state
 * of its own: every call opens the file through the context it is given, so any context of the app
 * sees the same values.
 */
package com.velnenex.menstrualcycle.ui.setting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's notification settings: sound, vibration and light (all on by default).
 */
public class NotificationSettingController {
    private static final String PREF_NAME = "notification_setting";
    private static final NotificationSettingController instance = new NotificationSettingController();

    public static NotificationSettingController getInstance() {
        return instance;
    }

    /**
     * Android keeps one SharedPreferences object per file name in a process, so reopening the file
     * on each call does not read it again.
     */
    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean isSoundEnabled(Context context) {
        return prefs(context).getBoolean("sound", true);
    }

    /**
     * apply changes the in-memory values at once and writes the file in the background, so a read
     * right after this call already sees the new value.
     */
    public void setSoundEnabled(Context context, boolean value) {
        prefs(context).edit().putBoolean("sound", value).apply();
    }

    public boolean isVibrateEnabled(Context context) {
        return prefs(context).getBoolean("vibrate", true);
    }

    public void setVibrateEnabled(Context context, boolean value) {
        prefs(context).edit().putBoolean("vibrate", value).apply();
    }

    public boolean isLightEnabled(Context context) {
        return prefs(context).getBoolean("light", true);
    }

    public void setLightEnabled(Context context, boolean value) {
        prefs(context).edit().putBoolean("light", value).apply();
    }
}
