/*
 * Builds the default period reminders and switches the alarms of stored period reminders on and
 * off. Every method reads the user's reminders of one type from ReminderScheduler and works
 * through ReminderAlarmManager. The switch-off path also saves each reminder as disabled, while
 * the disarm path only cancels alarms.
 */
package com.velnenex.menstrualcycle.ui.reminder;

import android.content.Context;

import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.menstrualcycle.R;

import java.util.Calendar;
import java.util.List;

/**
 * Default reminders of the period types, and switching their alarms on and off.
 */
public class ReminderNotifier {
    private static ReminderNotifier instance;

    public static synchronized ReminderNotifier getInstance() {
        if (instance == null) {
            instance = new ReminderNotifier();
        }
        return instance;
    }

    /** The default (switched off) reminder of a type. */
    public Reminder getDefaultReminder(int type) {
        // The default is built in memory only and never saved here. It starts switched off, so
        // setAlarms would arm nothing for it until enabled is set.
        Reminder reminder = new Reminder();
        reminder.setType(type);
        // The date is set to the moment of the call.
        reminder.date = Calendar.getInstance();
        reminder.enabled = false;
        if (type == 1010) {
            reminder.repeat = MenstrualStartReminderActivity.DEFAULT_DAY;
            reminder.time = MenstrualStartReminderActivity.DEFAULT_TIME;
            reminder.title = AppContextHolder.getContext().getString(R.string.reminder_ps_one);
        } else {
            reminder.repeat = MenstrualEndReminderActivity.DEFAULT_DAY;
            reminder.time = MenstrualEndReminderActivity.DEFAULT_TIME;
            reminder.title = AppContextHolder.getContext().getString(R.string.reminder_pe_one);
        }
        return reminder;
    }

    /** Arms the period-start reminder. */
    public void armPeriodStartReminder(Context context, int userId) {
        arm(context, userId, 1010);
    }

    /** Arms the period-end reminder. */
    public void armPeriodEndReminder(Context context, int userId) {
        arm(context, userId, 1023);
    }

    /** Disarms the period-start reminder. */
    public void disarmPeriodStartReminder(Context context, int userId) {
        // This only cancels the alarms; the stored reminders keep their enabled flag, unlike
        // switchOffReminders.
        for (Reminder reminder : ReminderScheduler.getInstance().getReminders(context, 1010, userId)) {
            ReminderAlarmManager.getInstance().cancelAlarms(context, reminder, userId);
        }
    }

    /** Switches the period-end reminder off. */
    public boolean switchOffPeriodEndReminder(Context context, int userId) {
        return switchOffReminders(context, userId, 1023);
    }

    /** Switches the reminders of a type off: alarms disarmed, saved as disabled. */
    public boolean switchOffReminders(Context context, int userId, int type) {
        List<Reminder> reminders = ReminderScheduler.getInstance().getReminders(context, type, userId);
        // An empty list gives false, and any failed update also turns the result false. For
        // example, with two reminders where the second update matches no row, the result is false
        // even though both alarms were cancelled.
        boolean ok = !reminders.isEmpty();
        for (Reminder reminder : reminders) {
            ReminderAlarmManager.getInstance().cancelAlarms(context, reminder, userId);
            // The flag is cleared before saving so the stored row reads as disabled, and
            // ReminderReceiver then shows nothing even if a stray alarm fires.
            reminder.enabled = false;
            ok &= ReminderScheduler.getInstance().updateReminder(context, reminder, true, userId);
        }
        return ok;
    }

    private void arm(Context context, int userId, int type) {
        for (Reminder reminder : ReminderScheduler.getInstance().getReminders(context, type, userId)) {
            // Earlier alarms are cancelled before arming again, so re-arming after a cycle change
            // does not leave both the old and the new time armed in items.
            ReminderAlarmManager.getInstance().cancelAlarms(context, reminder, userId);
            ReminderAlarmManager.getInstance().setAlarms(context, reminder, userId);
        }
    }
}
