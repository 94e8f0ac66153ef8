/*
 * Drives the reminder screens under Robolectric and checks what ends up in ReminderScheduler's
 * store and in the shadow AlarmManager. The static helpers read the reminders stored for user 0,
 * store a custom reminder directly, confirm a time picker, and record a past period so period
 * reminders have a date to count from. TestMcApplication gives each test a fresh application, so
 * stored reminders, alarms and singletons start empty. After each dialog confirmation the main
 * looper is idled, so posted work has run before the asserts read state.
 */
package com.velnenex.menstrualcycle;

import static com.velnenex.menstrualcycle.ShellTestSupport.app;
import static com.velnenex.menstrualcycle.ShellTestSupport.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.menstrualcycle.application.McApplicationController;
import com.velnenex.menstrualcycle.dialog.DelayPickerDialog;
import com.velnenex.menstrualcycle.dialog.TimePickerDialog;
import com.velnenex.menstrualcycle.ui.reminder.CAlarmActivity;
import com.velnenex.menstrualcycle.ui.reminder.MenstrualEndReminderActivity;
import com.velnenex.menstrualcycle.ui.reminder.MenstrualStartReminderActivity;
import com.velnenex.menstrualcycle.ui.reminder.Reminder;
import com.velnenex.menstrualcycle.ui.reminder.ReminderActivity;
import com.velnenex.menstrualcycle.ui.reminder.ReminderAlarmManager;
import com.velnenex.menstrualcycle.ui.reminder.ReminderScheduler;
import com.velnenex.menstrualcycle.ui.reminder.WeekSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/** Period reminders, custom reminders, an alarm firing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMcApplication.class)
public class ReminderTest {

    /**
     * Returns the stored reminders of one type for user 0. The tests read 1010 after the
     * period-start screen, 1023 after the period-end screen and 1017 for custom reminders.
     */
    private static List<Reminder> stored(int type) {
        return ReminderScheduler.getInstance().getReminders(app(), type, 0);
    }

    /** An enabled custom reminder, stored for user 0. */
    private static Reminder storedCustom(String title, String repeat, String time) {
        // Type 1017 is the type customReminder reads back after saving through the screen.
        // Building the reminder here lets the alarm tests skip the UI.
        Reminder reminder = new Reminder();
        reminder.setType(1017);
        reminder.enabled = true;
        reminder.title = title;
        reminder.repeat = repeat;
        reminder.time = time;
        // alarmFiresNotification reads the id from the returned object after this call and passes
        // it when it registers the alarm.
        ReminderScheduler.getInstance().addReminder(app(), reminder, true, 0);
        return reminder;
    }

    private static ShadowAlarmManager alarms() {
        // Shadow of the application's AlarmManager. The tests count its scheduled-alarm list and
        // read trigger times from it.
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Sets hour and minute on the dialog's picker and presses the positive button. It then idles
     * the main looper, so the dialog's result has been applied before the caller asserts.
     */
    private static void setTime(TimePickerDialog dialog, int hour, int minute) {
        dialog.getPicker().setCurrentHour(hour);
        dialog.getPicker().setCurrentMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A period that started ten days ago; returns its start day at the given time. */
    private static Calendar periodTenDaysAgo(int hour, int minute) {
        // Records a period that starts ten days back and ends four days after that, so the whole
        // recorded period lies in the past.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -10);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DATE, 4);
        CalendarController.getInstance().getMenstrualController().addPeriod(start, end);
        // Seconds and milliseconds are zeroed, so the returned time can equal an alarm trigger
        // time to the millisecond. Hour and minute are the reminder time the test will pick.
        Calendar at = (Calendar) start.clone();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        return at;
    }

    @Test
    public void periodStartReminder() {
        // Worked example: with today as D, the period starts at D-10 and the next start is
        // expected at D+20. A 3-day warning then falls at D+17, 21:30.
        Calendar expected = periodTenDaysAgo(21, 30);
        // next start after 30 days, reminded 3 days ahead
        expected.add(Calendar.DATE, 30 - 3);
        // Opening the screen stores one default period-start reminder, still disabled, that shows
        // the default delay label and 20:00.
        MenstrualStartReminderActivity activity = Robolectric.buildActivity(MenstrualStartReminderActivity.class).setup().get();
        assertEquals(1, stored(1010).size());
        assertEquals("提前1天", ((TextView) activity.findViewById(R.id.tvTimeDelay)).getText().toString());
        assertEquals("20:00", ((TextView) activity.findViewById(R.id.tvTimeNew)).getText().toString());
        assertFalse(stored(1010).get(0).enabled);

        activity.findViewById(R.id.linearTimeDelay).performClick();
        DelayPickerDialog dialog = (DelayPickerDialog) ShadowDialog.getLatestDialog();
        // The picker value is saved as repeat unchanged, while the label and the alarm use one day
        // more. Value 2 is saved as "2", the label carries 3, and the alarm is armed 27 days after
        // the period start.
        dialog.getDelayPicker().setValue(2);
        dialog.getTimePicker().setCurrentHour(21);
        dialog.getTimePicker().setCurrentMinute(30);
        // Confirming enables the reminder, saves delay and time, sets its title and arms exactly
        // one alarm.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Reminder saved = stored(1010).get(0);
        assertTrue(saved.enabled);
        assertEquals("2", saved.repeat);
        assertEquals("21:30", saved.time);
        assertEquals("大姨妈3天后驾到，准备好面包去接驾吧~", saved.title);
        assertEquals("提前3天", ((TextView) activity.findViewById(R.id.tvTimeDelay)).getText().toString());
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(expected.getTimeInMillis(), alarms().getNextScheduledAlarm().triggerAtTime);
        // a second visit shows the saved reminder, no new default
        Robolectric.buildActivity(MenstrualStartReminderActivity.class).setup();
        assertEquals(1, stored(1010).size());
    }

    @Test
    public void periodEndReminder() {
        // Worked example: the start D-10 plus 34 days is the fifth day of the period expected 30
        // days later, at the 07:15 chosen below.
        Calendar expected = periodTenDaysAgo(7, 15);
        // the next period's fifth day
        expected.add(Calendar.DATE, 30 + 4);
        MenstrualEndReminderActivity activity = Robolectric.buildActivity(MenstrualEndReminderActivity.class).setup().get();
        assertEquals("08:00", ((TextView) activity.findViewById(R.id.tvTimeNew)).getText().toString());
        // On this screen the same row opens a plain TimePickerDialog, not the delay picker.
        // Choosing a time alone enables and saves the reminder.
        activity.findViewById(R.id.linearTimeDelay).performClick();
        setTime((TimePickerDialog) ShadowDialog.getLatestDialog(), 7, 15);
        Reminder saved = stored(1023).get(0);
        assertTrue(saved.enabled);
        assertEquals("07:15", saved.time);
        assertEquals("07:15", ((TextView) activity.findViewById(R.id.tvTimeNew)).getText().toString());
        assertEquals(expected.getTimeInMillis(), alarms().getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void customReminder() {
        // The list screen stays alive through the test, so it can be paused and resumed later to
        // show the saved reminder.
        ActivityController<ReminderActivity> list = Robolectric.buildActivity(ReminderActivity.class).setup();
        list.get().findViewById(R.id.reminder_add).performClick();
        // The create screen is built from the intent that the list's add button started, so it
        // opens as a new reminder.
        ActivityController<CAlarmActivity> create = Robolectric.buildActivity(CAlarmActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup();
        CAlarmActivity activity = create.get();
        EditText title = (EditText) activity.findViewById(R.id.calarm_et_title);
        title.setText("abc");
        // A three-character title is rejected with a toast, and nothing is stored.
        activity.findViewById(R.id.calarm_tv_finish).performClick();
        assertEquals(app().getString(R.string.reminder_calarm_name_too_short), ShadowToast.getTextOfLatestToast());
        assertTrue(stored(1017).isEmpty());

        title.setText("喝水提醒");
        activity.findViewById(R.id.calarm_rl_time_start).performClick();
        setTime((TimePickerDialog) ShadowDialog.getLatestDialog(), 9, 5);
        activity.findViewById(R.id.calarm_rl_repeat).performClick();
        // Repeat days are chosen in WeekSelectActivity, started from the create screen. Building
        // it from that intent and pressing finish brings the chosen days back to the create
        // screen, whose label updates.
        Intent weeks = shadowOf(activity).getNextStartedActivity();
        WeekSelectActivity select = Robolectric.buildActivity(WeekSelectActivity.class, weeks).setup().get();
        LinearLayout boxes = (LinearLayout) select.findViewById(R.id.week_select_container);
        ((CheckBox) boxes.getChildAt(0)).setChecked(true);
        ((CheckBox) boxes.getChildAt(2)).setChecked(true);
        select.findViewById(R.id.week_select_finish).performClick();
        assertEquals("每周周一,周三", ((TextView) activity.findViewById(R.id.calarm_tv_repeat)).getText().toString());

        // still a new reminder: back asks before leaving
        activity.onBackPressed();
        // The screen stays open while the dialog shows. Dismissing the dialog keeps the entered
        // values for the finish click below.
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        activity.findViewById(R.id.calarm_tv_finish).performClick();
        assertTrue(activity.isFinishing());
        Reminder saved = stored(1017).get(0);
        // Repeat holds one flag per weekday box, in box order. With boxes 0 and 2 checked it is
        // 1:0:1:0:0:0:0, and each set flag gets its own alarm, hence two scheduled alarms.
        assertEquals("1:0:1:0:0:0:0", saved.repeat);
        assertEquals("09:05", saved.time);
        assertEquals(2, alarms().getScheduledAlarms().size());
        // Destroying the create screen and taking the list through pause and resume makes the list
        // show the saved reminder as its one custom row.
        create.destroy();
        list.pause().resume();
        assertEquals(1, ((LinearLayout) list.get().findViewById(R.id.reminder_custom_list)).getChildCount());

        // edit: a new title is saved on leaving
        CAlarmActivity.enterActivity(app(), saved);
        // The controller is built without an intent. The test relies on enterActivity alone to
        // make this screen edit the saved reminder.
        ActivityController<CAlarmActivity> edit = Robolectric.buildActivity(CAlarmActivity.class).setup();
        ((EditText) edit.get().findViewById(R.id.calarm_et_title)).setText("喝水提醒改");
        // For an existing reminder, back saves the changed title and closes the screen without
        // asking, unlike the new reminder above.
        edit.get().onBackPressed();
        assertTrue(edit.get().isFinishing());
        assertEquals("喝水提醒改", stored(1017).get(0).title);
        assertEquals(app().getString(R.string.reminder_modify_success), ShadowToast.getTextOfLatestToast());
        edit.destroy();

        // delete, after the confirm dialog, also with an unsaved short title typed: the screen closes
        CAlarmActivity.enterActivity(app(), stored(1017).get(0));
        CAlarmActivity delete = Robolectric.buildActivity(CAlarmActivity.class).setup().get();
        ((EditText) delete.findViewById(R.id.calarm_et_title)).setText("ab");
        // The title bar's right text starts the delete. The short title typed just before does not
        // block it, unlike the finish click earlier.
        delete.getTitleBar().getRightTextView().performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // clickText finds the confirm button by its visible text. After the click the reminder and
        // all its alarms are gone and the screen finishes.
        clickText(confirm.getWindow().getDecorView(), app().getString(R.string.confirm));
        assertTrue(stored(1017).isEmpty());
        assertEquals(0, alarms().getScheduledAlarms().size());
        assertTrue(delete.isFinishing());
        assertEquals(app().getString(R.string.reminder_remove_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyWeekdayArmedOnEachRearm() {
        // All seven flags are set, so one alarm per weekday is expected.
        Reminder daily = storedCustom("喝水提醒", "1:1:1:1:1:1:1", "08:00");
        // re-armed again and again in one warm process, as on each edit and each home start
        for (int round = 0; round < 20; round++) {
            // Every round must leave exactly zero alarms after cancelling and exactly seven after
            // arming. A count that drifts over the 20 rounds would show alarms lost or left behind
            // by repeated arming in one process.
            ReminderAlarmManager.getInstance().cancelAlarms(app(), daily, 0);
            assertEquals(0, alarms().getScheduledAlarms().size());
            ReminderAlarmManager.getInstance().setAlarms(app(), daily, 0);
            assertEquals(7, alarms().getScheduledAlarms().size());
        }
    }

    @Test
    public void alarmFiresNotification() throws Exception {
        // All repeat flags are cleared, and the alarm is registered by hand for one hour ahead
        // rather than from weekday flags.
        long id = storedCustom("吃维生素", "0:0:0:0:0:0:0", "10:00").id;
        Calendar when = Calendar.getInstance();
        when.add(Calendar.HOUR_OF_DAY, 1);
        // The first call returns true when it schedules the alarm; the identical call below
        // returns false.
        assertTrue(McApplicationController.getInstance().registerAlarmInService(app(), "1017", when, id, "0", false, 0));
        // the same alarm again is refused
        assertFalse(McApplicationController.getInstance().registerAlarmInService(app(), "1017", when, id, "0", false, 0));

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(when.getTimeInMillis(), alarm.triggerAtTime);
        // Sending the alarm's PendingIntent runs what would run at trigger time. Idling the main
        // looper then lets the resulting work post the notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        // The notification's content text is the title given to storedCustom.
        assertEquals("吃维生素", shadowOf(shown.get(0)).getContentText().toString());
    }
}
