/*
 * A process-wide singleton over two stores. Cycle length, period length, birthday and nickname are
 * read and written through UserPrefs. An "uploaded" flag lives in the private user_info_cache
 * preferences file. setCycleDays and setPeriodDays write their value and clear the flag, marking a
 * change made on the device. setCycleLength and setPeriodDuration write only the value and leave
 * the flag as it was.
 */
package com.velnenex.menstrualcycle.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnenex.account.prefs.UserPrefs;

/**
 * The user's profile as the app keeps it: cycle and period length, birthday and nickname live in
 * UserPrefs; the "uploaded to the server" flag in its own file.
 */
public class UserInfoCache {
    private static final String PREF_NAME = "user_info_cache";
    private static final String KEY_UPLOADED = "uploaded";
    private static UserInfoCache instance;

    private final Context context;

    private UserInfoCache(Context context) {
        // Holding the application context keeps the long-lived singleton from retaining whatever
        // activity first asked for it.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static synchronized UserInfoCache getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoCache(context);
        }
        return instance;
    }

    /**
     * UserPrefs is fetched on every call rather than stored in a field.
     */
    private UserPrefs prefs() {
        return UserPrefs.getInstance(context);
    }

    private SharedPreferences flags() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public int getCycleDays() {
        return prefs().getPeriodCircle();
    }

    /** A change made on the device: to be uploaded. */
    public void setCycleDays(int days) {
        setCycleLength(days);
        setUploaded(false);
    }

    public void setCycleLength(int days) {
        prefs().setPeriodCircle(days);
    }

    public int getPeriodDuration() {
        return prefs().getPeriodDuration();
    }

    /**
     * Same value as getPeriodDuration().
     */
    public int getDuration() {
        return getPeriodDuration();
    }

    public void setPeriodDuration(int days) {
        prefs().setPeriodDuration(days);
    }

    /** A change made on the device: to be uploaded. */
    public void setPeriodDays(int days) {
        setPeriodDuration(days);
        setUploaded(false);
    }

    public String getBirthday() {
        return prefs().getBirthday();
    }

    /** The profile field sent first in an upload: the birthday. */
    public String getUserProfile() {
        // Returns the birthday.
        return getBirthday();
    }

    public void setBirthday(String birthday) {
        prefs().setBirthday(birthday);
    }

    public String getNickname() {
        return prefs().getMyName();
    }

    public void setNickname(String nickname) {
        prefs().setMyName(nickname);
    }

    public boolean isUploaded() {
        // Defaults to true, so a profile that was never changed reads as uploaded until
        // setCycleDays or setPeriodDays clears the flag.
        return flags().getBoolean(KEY_UPLOADED, true);
    }

    public void setUploaded(boolean uploaded) {
        // apply() writes to disk in the background, while later reads in this process see the new
        // value at once.
        flags().edit().putBoolean(KEY_UPLOADED, uploaded).apply();
    }
}
