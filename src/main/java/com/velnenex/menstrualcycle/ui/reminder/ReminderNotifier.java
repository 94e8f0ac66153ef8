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

    public static synchronized ReminderNotifier a() {
        if (instance == null) {
            instance = new ReminderNotifier();
        }
        return instance;
    }

    /** The default (switched off) reminder of a type. */
    public Reminder a(int type) {
        Reminder reminder = new Reminder();
        reminder.a(type);
        reminder.e = Calendar.getInstance();
        reminder.f = false;
        if (type == 1010) {
            reminder.g = MenstrualStartReminderActivity.DEFAULT_DAY;
            reminder.h = MenstrualStartReminderActivity.DEFAULT_TIME;
            reminder.d = AppContextHolder.getContext().getString(R.string.reminder_ps_one);
        } else {
            reminder.g = MenstrualEndReminderActivity.DEFAULT_DAY;
            reminder.h = MenstrualEndReminderActivity.DEFAULT_TIME;
            reminder.d = AppContextHolder.getContext().getString(R.string.reminder_pe_one);
        }
        return reminder;
    }

    /** Arms the period-start reminder. */
    public void a(Context context, int userId) {
        arm(context, userId, 1010);
    }

    /** Arms the period-end reminder. */
    public void b(Context context, int userId) {
        arm(context, userId, 1023);
    }

    /** Disarms the period-start reminder. */
    public void c(Context context, int userId) {
        for (Reminder reminder : ReminderScheduler.a().a(context, 1010, userId)) {
            ReminderAlarmManager.getInstance().a(context, reminder, userId);
        }
    }

    /** Switches the period-end reminder off. */
    public boolean d(Context context, int userId) {
        return b(context, userId, 1023);
    }

    /** Switches the reminders of a type off: alarms disarmed, saved as disabled. */
    public boolean b(Context context, int userId, int type) {
        List<Reminder> reminders = ReminderScheduler.a().a(context, type, userId);
        boolean ok = !reminders.isEmpty();
        for (Reminder reminder : reminders) {
            ReminderAlarmManager.getInstance().a(context, reminder, userId);
            reminder.f = false;
            ok &= ReminderScheduler.a().b(context, reminder, true, userId);
        }
        return ok;
    }

    private void arm(Context context, int userId, int type) {
        for (Reminder reminder : ReminderScheduler.a().a(context, type, userId)) {
            ReminderAlarmManager.getInstance().a(context, reminder, userId);
            ReminderAlarmManager.getInstance().b(context, reminder, userId);
        }
    }
}
