/*
 * Work done when the home screen opens. Using the application context, it looks up the user id and
 * arms the period start and period end reminders. It then cancels and re-sets the alarms of every
 * reminder that ReminderScheduler returns for 1017. Any exception in that reminder work is printed
 * and swallowed, so syncUserData still runs afterwards.
 */
package com.velnenex.menstrualcycle.manager;

import android.app.Activity;
import android.content.Context;

import com.velnenex.menstrualcycle.ui.reminder.Reminder;
import com.velnenex.menstrualcycle.ui.reminder.ReminderAlarmManager;
import com.velnenex.menstrualcycle.ui.reminder.ReminderNotifier;
import com.velnenex.menstrualcycle.ui.reminder.ReminderScheduler;
import com.velnenex.menstrualcycle.ui.setting.UserDataController;
import com.velnenex.ui.activity.user.controller.NicknameController;

/**
 * Work done when the home screen opens: the user's switched-on reminders are armed again and a
 * profile not yet uploaded is sent.
 */
public class HomeInitializer {

    public void init(Activity activity) {
        // The application context is used so the alarm calls don't keep a reference to the
        // activity.
        Context context = activity.getApplicationContext();
        try {
            int userId = NicknameController.getInstance().getUserId(context);
            ReminderNotifier.getInstance().armPeriodStartReminder(context, userId);
            ReminderNotifier.getInstance().armPeriodEndReminder(context, userId);
            for (Reminder reminder : ReminderScheduler.getInstance().getReminders(context, 1017, userId)) {
                // Cancelling first clears alarms from an earlier arm before the same reminder is
                // set again.
                ReminderAlarmManager.getInstance().cancelAlarms(context, reminder, userId);
                ReminderAlarmManager.getInstance().setAlarms(context, reminder, userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs outside the try block, so it still happens after any reminder failure.
        UserDataController.getInstance().syncUserData();
    }
}
