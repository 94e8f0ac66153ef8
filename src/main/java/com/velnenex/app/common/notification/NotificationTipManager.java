/*
 * Decides when to show the notification-settings dialog. It compares the current time with the
 * stored show time and gap from NotificationPrefUtil. When at least the gap has passed,
 * showTipIfNeeded opens NotificationDialog. Opening the dialog always saves the current time,
 * which starts the next gap. resetTipState, markAppStart and setSpaceTime write the other stored
 * values, while the singleton itself holds only the user fields set by setUser.
 */
package com.velnenex.app.common.notification;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import java.util.Calendar;

/**
 * 检测通知是否开启的提示管理器
 * <br>使用说明: 检测到未开启通知服务的提示
 */
public class NotificationTipManager {
    private static NotificationTipManager instance;

    private String sessionKey;
    private String sessionValue;

    private NotificationTipManager() {
    }

    public static NotificationTipManager getInstance() {
        if (instance == null) {
            // Lazy creation, checked again inside the class lock.
            synchronized (NotificationTipManager.class) {
                if (instance == null) {
                    instance = new NotificationTipManager();
                }
            }
        }
        return instance;
    }

    public void setUser(String sessionKey, String sessionValue) {
        this.sessionKey = sessionKey;
        this.sessionValue = sessionValue;
    }

    public void trackEvent(Context context, String event_id, String key, String session_key, String content) {
        context.getApplicationContext();
    }

    /**
     * 判断是否需要进行提示，并显示提示
     *
     * @param context app上下文
     */
    public boolean showTipIfNeeded(Context context) {
        return showTipIfNeeded(context, false);
    }

    /**
     * @param context    app上下文
     * @param isForceTip 为true时累加提示次数
     */
    public boolean showTipIfNeeded(Context context, boolean isForceTip) {
        // Returns true exactly when this call showed the dialog.
        boolean isShow = false;
        if (isIntervalElapsed(context, isForceTip)) {
            showTipDialog(context);
            isShow = true;
        }
        return isShow;
    }

    /**
     * 显示一条tip（忽略提示间隔）
     *
     * @param context app上下文
     */
    public void showTip(Context context) {
        // Ignores the gap but still records the show time, so the next showTipIfNeeded waits a
        // full gap from now.
        showTipDialog(context);
    }

    public boolean isFirstLaunchToday(Context context) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(getInstallTime(context));
        return false;
    }


    /**
     * 重置提示状态
     */
    public void resetTipState(Context context) {
        // Clears the show count and home flag and sets the start count to 1. The last show time
        // and the gap are kept, so the current interval still applies.
        NotificationPrefUtil.saveShowCount(context, 0);
        NotificationPrefUtil.saveHomeShown(context, false);
        NotificationPrefUtil.saveAppStart(context, 1);
    }

    /**
     * 记录app启动次数
     */
    public void markAppStart(Context context) {
        NotificationPrefUtil.incrementAppStart(context);
    }

    /**
     * 修改提示间隔
     */
    public void setSpaceTime(Context context, float hours) {
        // Hours are converted to milliseconds before saving, e.g. 24 gives 86400000.
        NotificationPrefUtil.saveSpaceTimeHours(context, hours);
    }

    /*---------------------------------------------------------------------------------
     *
     * private
     *
     *-------------------------------------------------------------------------------*/
    private void showTipDialog(Context context) {
        NotificationPrefUtil.saveShowTime(context, Calendar.getInstance().getTimeInMillis());
        NotificationDialog dialog = new NotificationDialog(context);
        dialog.setOnGoSettingListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.show();
    }

    /**
     * 判断提示间隔是否到达
     */
    private boolean isIntervalElapsed(Context context, boolean isForce) {
        boolean isElapsed = false;
        long interval = NotificationPrefUtil.getSpaceTime(context);
        long showTime = NotificationPrefUtil.getShowTime(context);

        Calendar now = Calendar.getInstance();
        long timeInMillis = now.getTimeInMillis();
        // With nothing stored, showTime is 0, so elapsed is the whole epoch time and the first
        // check passes. With the default gap of 864000000 ms, a tip shown at T and checked at T +
        // 864000000 gives elapsed equal to the gap and returns true; one millisecond earlier
        // returns false.
        long elapsed = timeInMillis - showTime;
        if (elapsed >= interval) {
            isElapsed = true;
            // The show count grows only on a forced check that passes, by one per such call.
            if (isForce) {
                NotificationPrefUtil.incrementShowCount(context);
            }
        }
        return isElapsed;
    }


    /**
     * Returns the package's lastUpdateTime, or 0 when the package info cannot be found.
     */
    private long getInstallTime(Context context) {
        long installTime = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            installTime = info.lastUpdateTime;//查询app修改时间
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return installTime;
    }

    private boolean isSameDay(Calendar cal1, Calendar cal2) {
        // Compares year, month and day of month; a null argument or an exception gives false.
        if (cal1 == null || cal2 == null) {
            return false;
        }
        try {
            return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                    && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                    && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
