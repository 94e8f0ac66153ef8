/*
 * Turns a fired reminder alarm into a notification. The intent's action carries the reminder type
 * as decimal text, and its extras carry the reminder row id and the user id as text. The reminder
 * is read back from ReminderScheduler before anything is shown, so one deleted or switched off
 * after its alarm was armed produces no notification.
 */
package com.velnenex.menstrualcycle.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velnenex.framework.notification.NotificationController;
import com.velnenex.menstrualcycle.ui.HomeActivity;
import com.velnenex.menstrualcycle.ui.reminder.Reminder;
import com.velnenex.menstrualcycle.ui.reminder.ReminderAlarmManager;
import com.velnenex.menstrualcycle.ui.reminder.ReminderScheduler;

/**
 * Receives the reminder alarms (action = reminder type) and shows the notification of the
 * reminder, if it still exists and is switched on.
 */
public class ReminderReceiver extends BroadcastReceiver {
    private final Context context;

    public ReminderReceiver(Context context) {
        // The application context is kept, and onReceive uses it for the database lookup in place
        // of the ctx it is handed.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // The action must be plain decimal text such as "1010", or parseInt throws; the same holds
        // for the push id extra two lines down.
        int type = Integer.parseInt(intent.getAction());
        long id = intent.getLongExtra(ReminderAlarmManager.EXTRA_ID, -1);
        int userId = Integer.parseInt(intent.getStringExtra(ReminderAlarmManager.EXTRA_PUSH_ID));
        Reminder reminder = ReminderScheduler.getInstance().getReminder(context, id, userId);
        // A missing row, a row of another user, or a disabled reminder all end here without a
        // notification.
        if (reminder == null || !reminder.enabled) {
            return;
        }
        // The row id, narrowed to int, becomes the notification id, and tapping the notification
        // opens the home intent.
        NotificationController.getInstance().show((int) id, title(type), reminder.title, HomeActivity.getHomeIntent());
    }

    /**
     * Only 1010 and 1023 get their own titles; 1017 and any other type fall to the default
     * custom-reminder title.
     */
    private static String title(int type) {
        switch (type) {
            case 1010:
                return "经期开始提醒";
            case 1023:
                return "经期结束提醒";
            default:
                return "自定义提醒";
        }
    }
}
