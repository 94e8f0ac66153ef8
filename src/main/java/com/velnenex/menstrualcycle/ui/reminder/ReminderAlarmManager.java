/*
 * Arms and disarms the system alarms behind reminders and keeps an in-memory list of the armed
 * ones (ReminderItem). setAlarms computes the fire times: custom reminders fire weekly on each
 * flagged weekday, or once at the next occurrence of their time. Period reminders fire once, at a
 * day derived from the last period start and the cycle length. Each time is passed to
 * McApplicationController.registerAlarmInService. cancelAlarms cancels and drops the listed items
 * of a reminder and user. Both the list and the request-code counter belong to the single instance
 * from getInstance.
 */
package com.velnenex.menstrualcycle.ui.reminder;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.meiyou.framework.summer.ProtocolInterpreter;
import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.menstrualcycle.application.McApplicationController;
import com.velnenex.menstrualcycle.data.UserInfoCache;
import com.velnenex.menstrualcycle.protocol.CalendarRouterMainStub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Arms and disarms the alarms of reminders and keeps the list of armed ones.
 */
public class ReminderAlarmManager {
    public static final String EXTRA_ID = "reminder_id";
    public static final String EXTRA_PUSH_ID = "push_id";
    public static final String EXTRA_TIME = "remind_time";
    /**
     * One week in milliseconds, passed along with every registration as the repeat interval for
     * weekly alarms.
     */
    private static final long WEEK = 7L * 24 * 60 * 60 * 1000;
    private static ReminderAlarmManager instance;

    /**
     * Every access goes through synchronized (items). cancelAlarms removes entries from the list
     * and addReminder appends them.
     */
    private final List<ReminderItem> items = new ArrayList<ReminderItem>();
    // The low 32 bits of the clock at start, so the code can be negative.
    private int requestCode = (int) System.currentTimeMillis();

    public static synchronized ReminderAlarmManager getInstance() {
        if (instance == null) {
            instance = new ReminderAlarmManager();
        }
        return instance;
    }

    /** Disarms every alarm of the reminder. */
    public void cancelAlarms(Context context, Reminder reminder, int userId) {
        if (reminder == null) {
            return;
        }
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        synchronized (items) {
            Iterator<ReminderItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                ReminderItem item = iterator.next();
                // An item matches on reminder id, type, and a tag equal to the user id as text.
                // For example, userId 42 matches tag "42", so alarms of other users for the same
                // row id stay armed.
                if (item.id == reminder.id && item.type == reminder.type && String.valueOf(userId).equals(item.tag)) {
                    alarm.cancel(item.pendingIntent);
                    iterator.remove();
                }
            }
        }
    }

    /** Arms the alarms of an enabled reminder. */
    public void setAlarms(Context context, Reminder reminder, int userId) {
        if (reminder == null || !reminder.enabled) {
            return;
        }
        // Each "1" flag arms its own weekly alarm. If the flags are null or hold no "1", a single
        // one-shot alarm is armed at the next occurrence of the time.
        if (reminder.type == 1017) {
            String[] flags = reminder.repeat == null ? new String[0] : reminder.repeat.split(":");
            boolean any = false;
            for (int i = 0; i < flags.length; i++) {
                if ("1".equals(flags[i])) {
                    any = true;
                    // flag 0 is Monday ... flag 6 is Sunday
                    Calendar time = nextTime(reminder.time, (i + 1) % 7 + 1);
                    register(context, reminder, userId, time, true);
                }
            }
            if (!any) {
                register(context, reminder, userId, nextTime(reminder.time, 0), false);
            }
        } else {
            // When there is no recorded period start, periodTime returns null and nothing is
            // armed.
            Calendar time = periodTime(context, reminder);
            if (time != null) {
                register(context, reminder, userId, time, false);
            }
        }
    }

    private void register(Context context, Reminder reminder, int userId, Calendar time, boolean weekly) {
        // The type as text becomes the broadcast action that ReminderReceiver parses back, and the
        // user id as text becomes the push id it reads.
        McApplicationController.getInstance().registerAlarmInService(context, String.valueOf(reminder.type), time,
                reminder.id, String.valueOf(userId), weekly, WEEK);
    }

    /** The next time at "HH:mm", on the given Calendar weekday (0 = any day). */
    static Calendar nextTime(String hm, int weekday) {
        String[] parts = hm.split(":");
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        time.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // Suppose it is Wednesday 10:00 and hm is "09:30". With weekday 2, today's 09:30 has
        // passed, so the loop steps one day at a time to next Monday 09:30. With weekday 0 it
        // stops at tomorrow 09:30. A time still ahead today on the right weekday is returned
        // unchanged.
        while (time.getTimeInMillis() <= System.currentTimeMillis()
                || (weekday != 0 && time.get(Calendar.DAY_OF_WEEK) != weekday)) {
            time.add(Calendar.DATE, 1);
        }
        return time;
    }

    /**
     * The alarm of a period reminder, from the last period start and the cycle length: 1010 fires
     * repeat+1 days before the next predicted start, 1023 on the predicted last day. Null without a
     * recorded period.
     */
    static Calendar periodTime(Context context, Reminder reminder) {
        long lastStart;
        try {
            // Any exception from the calendar router is treated like having no recorded period, so
            // no alarm is armed.
            lastStart = ProtocolInterpreter.getDefault().create(CalendarRouterMainStub.class).getLastPeroidStartTime();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (lastStart <= 0) {
            return null;
        }
        UserInfoCache cache = UserInfoCache.getInstance(context);
        int cycle = cache.getCycleDays();
        // For example, with repeat "2", a 1010 reminder gets offset -3, three days before a start.
        // A 1023 reminder with a period duration of 5 gets offset 4, the fifth day of the period.
        // For 1010, repeat must parse as an integer, and that parse is outside the try.
        int offset = reminder.type == 1010
                ? -(Integer.parseInt(reminder.repeat) + 1)
                : cache.getPeriodDuration() - 1;
        String[] parts = reminder.time.split(":");
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(lastStart);
        time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        time.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        time.add(Calendar.DATE, offset);
        // The date moves forward in whole cycles until it is in the future. For example, with a
        // 28-day cycle and offset -3 from a start on day 0, the dates tried are day -3, then day
        // 25, and so on, which is three days before the predicted start on day 28.
        while (time.getTimeInMillis() <= System.currentTimeMillis()) {
            time.add(Calendar.DATE, cycle);
        }
        return time;
    }

    /**
     * The remindTime argument is compared with the item's reminder id, the push id with its tag,
     * and the time must match to the millisecond.
     */
    public boolean isAlarmRegistered(long remindTime, Calendar calendar, int type, String pushId) {
        synchronized (items) {
            for (ReminderItem item : items) {
                if (item.id == remindTime && item.type == type && item.tag != null && item.tag.equals(pushId)
                        && item.calendar.getTimeInMillis() == calendar.getTimeInMillis()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The broadcast of an alarm: action nid, for this app's ReminderReceiver. */
    public Intent createAlarmIntent(String nid, long remindTime, String pushId, Calendar calendar) {
        Intent intent = new Intent(nid);
        // Setting the package keeps the broadcast inside this app. The action nid is the reminder
        // type as text.
        intent.setPackage(AppContextHolder.getContext().getPackageName());
        intent.putExtra(EXTRA_ID, remindTime);
        intent.putExtra(EXTRA_PUSH_ID, pushId);
        intent.putExtra(EXTRA_TIME, calendar.getTimeInMillis());
        return intent;
    }

    /** A PendingIntent request code that no earlier alarm of this process has. */
    public synchronized int nextRequestCode() {
        // Each call hands out the current value and then increments it, under the instance lock.
        return requestCode++;
    }

    public void addReminder(ReminderItem item) {
        synchronized (items) {
            items.add(item);
        }
    }

    public int getReminderCount() {
        synchronized (items) {
            return items.size();
        }
    }
}
