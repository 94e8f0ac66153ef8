/*
 * Persists the notification tip state through PrefsStore under five keys: the gap between tips,
 * the last show time, a show count, an app start count and a home-shown flag. When nothing is
 * stored, reads fall back to 10 days, 0, 0, 0 and false. Every method is static and protected, so
 * only code in this package calls them.
 */
package com.velnenex.app.common.notification;

import android.content.Context;

import com.velnenex.framework.storage.PrefsStore;

/**
 * 后台打开通知提示管理控制数据保存
 */
public class NotificationPrefUtil {
    private final static String KEY_SPACE_TIME = "NotificationsPrefUtil_TIP_SPACE_TIME";
    private final static String KEY_SHOW_TIME = "NotificationsPrefUtil_TIP_SHOW_TIME";
    private final static String KEY_SHOW_COUNT = "NotificationsPrefUtil_TIP_SHOW";
    private final static String KEY_APP_START = "NotificationsPrefUtil_TIP_APPSTART";
    private final static String KEY_HOME_SHOW = "NotificationsPrefUtil_TIP_HOME_SHOW";

    /**
     * PrefsStore takes its arguments in a different order for each type: key, context, value for
     * longs; key, value, context for ints; and context, key, value for booleans.
     */
    protected static void saveSpaceTime(Context context, long spaceTime) {
        PrefsStore.saveLong(KEY_SPACE_TIME, context, spaceTime);
    }

    /**
     * The input is in hours: multiplied by 60 * 60 * 1000 and truncated, e.g. 0.5 gives 1800000.
     */
    protected static void saveSpaceTimeHours(Context context, float hourTime) {
        saveSpaceTime(context, hoursToMillis(hourTime));
    }

    /**
     * showTime is an epoch millisecond value, and the stored gap is measured from it.
     */
    protected static void saveShowTime(Context context, long showTime) {
        PrefsStore.saveLong(KEY_SHOW_TIME, context, showTime);
    }

    /**
     * hoursToMillis(10 * 24) gives 864000000 ms. This default applies until a gap has been saved.
     */
    protected static long getSpaceTime(Context context) {
        //10天
        return PrefsStore.getLong(KEY_SPACE_TIME, context, hoursToMillis(10 * 24));
    }

    protected static long getShowTime(Context context) {
        return PrefsStore.getLong(KEY_SHOW_TIME, context, 0L);
    }

    /**
     * Reads the stored count and writes it back plus one, so 0 becomes 1 on the first call.
     */
    protected static void incrementShowCount(Context context){
        int count = getShowCount(context);
        saveShowCount(context,++count);
    }

    protected static void saveShowCount(Context context, int showCount) {
        PrefsStore.saveInt(KEY_SHOW_COUNT, showCount, context);
    }

    protected static int getShowCount(Context context) {
        return PrefsStore.getInt(KEY_SHOW_COUNT, context, 0);
    }

    protected static void incrementAppStart(Context context) {
        PrefsStore.saveInt(KEY_APP_START, getAppStart(context) + 1, context);
    }

    protected static void saveHomeShown(Context context, boolean hasShown) {
        PrefsStore.saveBoolean(context, KEY_HOME_SHOW, hasShown);
    }

    protected static boolean isHomeShown(Context context) {
        return PrefsStore.getBoolean(context, KEY_HOME_SHOW, false);
    }

    protected static void saveAppStart(Context context, int appStartCount) {
        PrefsStore.saveInt(KEY_APP_START, appStartCount, context);
    }

    protected static int getAppStart(Context context) {
        return PrefsStore.getInt(KEY_APP_START, context, 0);
    }

    /**
     * The long cast cuts off any fraction, e.g. 1.5 hours gives 5400000 ms.
     */
    private static long hoursToMillis(float hourTime){
        return (long) (hourTime * 60 * 60 * 1000);
    }
}
