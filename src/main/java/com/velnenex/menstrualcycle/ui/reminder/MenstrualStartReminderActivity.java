/*
 * Shows and edits the stored period-start reminder of type 1010: how many days ahead it fires, and
 * at what time. loadReminder keeps either the first stored reminder or a default inserted through
 * ReminderScheduler. Tapping the row opens a DelayPickerDialog seeded from repeat and the
 * reminder's hour and minute. A confirmed pick disarms the alarm and writes the new delay, time
 * and title. It then saves through ReminderScheduler and arms the alarm again on success.
 * onDestroy may switch type-1010 reminders off on leaving.
 */
package com.velnenex.menstrualcycle.ui.reminder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.menstrualcycle.R;
import com.velnenex.menstrualcycle.dialog.DelayPickerDialog;
import com.velnenex.period.base.activity.MenstrualBaseActivity;
import com.velnenex.sdk.core.Logger;
import com.velnenex.ui.activity.user.controller.NicknameController;

import java.util.List;

public class MenstrualStartReminderActivity extends MenstrualBaseActivity implements View.OnClickListener {
    /**
     * Set by loadReminder, and read and saved by the delay picker.
     */
    private Reminder reminder;
    private TextView tipText, delayText, newTimeText;
    private LinearLayout delayLayout;
    public static String DEFAULT_DAY = "0";//默认提前0天
    public static String DEFAULT_TIME = "20:00";//默认晚上八点
    /**
     * Static so enterActivity can set it before the activity exists, and it is shared by every
     * instance.
     */
    private static boolean fromNotification = false;
    /**
     * Read once in onCreate, and used for the lookup, the insert, the update and the
     * ReminderNotifier calls.
     */
    private int userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = NicknameController.getInstance().getUserId(this.getApplicationContext());
        initViews();
        loadReminder();
    }

    @Override
    protected void onDestroy() {
        // When isPeriodReminderOff() is true on leaving, ReminderNotifier.switchOffReminders is called
        // with type 1010. A false result is only logged.
        if (CalendarController.getInstance().getIdentifyController().isPeriodReminderOff()) {
            if (!ReminderNotifier.getInstance().switchOffReminders(this, userId, 1010)) {
                Logger.d("MenstrualStartReminderActivity", "关闭经期开始提醒失败");
            }
        }
        super.onDestroy();
    }

    public int getLayoutId() {
        // The same layout as the period-end screen, whose delay label here shows the advance days.
        return R.layout.layout_reminder_peroidstart;
    }

    private void initViews() {
        titleBarCommon.setTitle(R.string.reminder_period);
        tipText = (TextView) findViewById(R.id.tvTitle);
        tipText.setText("我们将在您设置的时间提醒您提前准备好经期所需物品，避免尴尬。");
        delayText = (TextView) findViewById(R.id.tvTimeDelay);
        newTimeText = (TextView) findViewById(R.id.tvTimeNew);
        delayLayout = (LinearLayout) findViewById(R.id.linearTimeDelay);
        delayLayout.setOnClickListener(this);

    }


    /**
     * Returns enabled of the first type-1010 reminder. A null list gives false, and an empty list
     * throws IndexOutOfBoundsException, which is caught and also gives false.
     */
    private boolean isReminderEnabled() {
        try {
            List<Reminder> reminders = ReminderScheduler.getInstance().getReminders(this, 1010, userId);
            if (reminders != null) {
                return reminders.get(0).enabled;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //加载数据库中存储的经期提醒信息
    private void loadReminder() {
        try {
            // The first stored reminder is used. With none stored, a default from
            // ReminderNotifier.getDefaultReminder(1010) is inserted. A non-negative id is copied into id. A negative
            // id toasts "初始化失败", but the reminder is still kept.
            List<Reminder> reminders = ReminderScheduler.getInstance().getReminders(getApplicationContext(), 1010, userId);
            if (reminders != null && reminders.size() != 0) {
                Reminder reminder = reminders.get(0);
                long id = reminder.id;
                showReminder(reminder);
                if (fromNotification) {
                }
                this.reminder = reminder;
            } else {
                Reminder reminder = ReminderNotifier.getInstance().getDefaultReminder(1010);
                long id = ReminderScheduler.getInstance().addReminder(getApplicationContext(), reminder, true, userId);
                if (id >= 0) {
                    reminder.id = id;
                    showReminder(reminder);
                } else {
                    ToastUtil.show(this, "初始化失败");
                }
                this.reminder = reminder;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showReminder(Reminder reminder) {
        // The shown day count is repeat plus one, so "0" shows "提前1天" and "2" shows "提前3天". A
        // non-numeric repeat throws NumberFormatException.
        int days = Integer.valueOf(reminder.repeat) + 1;
        delayText.setText("提前" + days + "天");
        newTimeText.setText(reminder.time);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.linearTimeDelay) {
            pickDelayTime();

        }
    }

    /**
     * A non-numeric repeat or any failure building the dialog is printed, and no picker opens.
     */
    private void pickDelayTime() {
        try {
            // repeat holds the advance delay as a whole number and becomes the picker's starting
            // value, so "2" opens at 2.
            int delay = Integer.valueOf(reminder.repeat);
            int hour = reminder.getHour();
            int minute = reminder.getMinute();
            DelayPickerDialog delayPickerDialog = new DelayPickerDialog(this, delay, hour, minute) {
                public void onDelayPicked(boolean isSet, int delay, int hour, int minute) {
                    if (isSet) {
                        // disarmPeriodStartReminder runs before the update, and armPeriodStartReminder runs only after the
                        // scheduler update returns true. The toast appears only when
                        // isPeriodReminderOff() is false.
                        ReminderNotifier.getInstance().disarmPeriodStartReminder(getApplicationContext(), userId);
                        if (CalendarController.getInstance().getIdentifyController().isPeriodReminderOff()) {
                        } else {
                            ToastUtil.show(MenstrualStartReminderActivity.this, "提醒已开启");
                        }
                        // enabled is forced on before the new delay and time are written, so a
                        // confirmed pick always saves an active reminder.
                        reminder.enabled = true;
                        reminder.setDelayAndTime(delay, hour, minute);

                        // The message is built after setDelayAndTime(delay, hour, minute), so showDay reads repeat as
                        // updated. If repeat then reads "2", the text says 3 days. A delay of 0 uses
                        // the fixed reminder_ps_one string.
                        if (delay > 0) {
                            int showDay = Integer.valueOf(reminder.repeat) + 1;
                            reminder.title = "大姨妈" + showDay + "天后驾到，准备好面包去接驾吧~";
                        } else {
                            reminder.title = getResources().getString(R.string.reminder_ps_one);
                        }
                        if (ReminderScheduler.getInstance().updateReminder(MenstrualStartReminderActivity.this, reminder, true, userId)) {
                            showReminder(reminder);
                            ReminderNotifier.getInstance().armPeriodStartReminder(getApplicationContext(), userId);
                        }
                    }
                }
            };

            delayPickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void enterActivity(Context context, boolean fromNotify) {
        // The flag goes into the static before launch, and FLAG_ACTIVITY_NEW_TASK allows starting
        // from a non-activity context.
        fromNotification = fromNotify;
        Intent intent = new Intent();
        intent.setClass(context, MenstrualStartReminderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
