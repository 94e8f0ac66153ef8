/*
 * Shows and edits the stored period-end reminder of type 1023 for the current user. onCreate
 * caches the user id, and loadReminder then keeps either the first stored reminder or a newly
 * inserted default in reminder. Tapping the time row opens a TimePickerDialog. A confirmed time
 * switches the period-end reminder off through ReminderNotifier, saves the new time with a delay
 * of 0, and arms it again once ReminderScheduler's update succeeds. onDestroy may switch it off
 * again on leaving.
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
import com.velnenex.menstrualcycle.dialog.TimePickerDialog;
import com.velnenex.period.base.activity.MenstrualBaseActivity;
import com.velnenex.sdk.core.Logger;
import com.velnenex.ui.activity.user.controller.NicknameController;

import java.util.List;

//经期结束提醒
public class MenstrualEndReminderActivity extends MenstrualBaseActivity implements View.OnClickListener {
    /**
     * Set by loadReminder, and edited and saved by the time picker.
     */
    private Reminder reminder;
    private TextView tipText, delayText, newTimeText;
    private LinearLayout delayLayout;
    public static String DEFAULT_DAY = "0";//默认0天
    public static String DEFAULT_TIME = "08:00";//默认早上八点
    /**
     * Static so enterActivity can set it before the activity exists, and it is shared by every
     * instance.
     */
    private static boolean fromNotification = false;
    /**
     * Read once in onCreate, and used for the insert, the update and the ReminderNotifier calls.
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
        // When isPeriodReminderOff() is true on leaving, ReminderNotifier.switchOffPeriodEndReminder is called. A
        // false result is only logged.
        if (CalendarController.getInstance().getIdentifyController().isPeriodReminderOff()) {
            if (!ReminderNotifier.getInstance().switchOffPeriodEndReminder(this, userId)) {
                Logger.d("SyActivity", "关闭经期End提醒失败");
            }
        }
        super.onDestroy();
    }

    public int getLayoutId() {
        // Shares the period-start layout, and showReminder blanks its delay label because the end
        // reminder is always saved with a delay of 0.
        return R.layout.layout_reminder_peroidstart;
    }

    private void initViews() {
        titleBarCommon.setTitle("经期结束提醒");
        tipText = (TextView) findViewById(R.id.tvTitle);
        tipText.setText("预测经期结束当天，我们会在您设置的时间提醒您~");
        delayText = (TextView) findViewById(R.id.tvTimeDelay);
        newTimeText = (TextView) findViewById(R.id.tvTimeNew);
        delayLayout = (LinearLayout) findViewById(R.id.linearTimeDelay);
        delayLayout.setOnClickListener(this);

    }


    /**
     * Returns enabled of the first type-1023 reminder. An empty list throws
     * IndexOutOfBoundsException, which is caught, so an empty list, like a null one, gives false.
     */
    private boolean isReminderEnabled() {
        try {
            List<Reminder> reminders = ReminderScheduler.getInstance().getReminders(this,
                    1023, NicknameController.getInstance().getUserId(this));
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
            // ReminderNotifier.getDefaultReminder(1023) is inserted. A non-negative id is copied into id. A negative
            // id shows "初始化失败", but the unsaved reminder is still kept for the picker.
            List<Reminder> reminders = ReminderScheduler.getInstance().getReminders(getApplicationContext(), 1023, NicknameController.getInstance().getUserId(this));
            if (reminders != null && reminders.size() != 0) {
                Reminder reminder = reminders.get(0);
                long id = reminder.id;
                showReminder(reminder);
                if (fromNotification) {
                }
                this.reminder = reminder;
            } else {
                Reminder reminder = ReminderNotifier.getInstance().getDefaultReminder(1023);
                long id = ReminderScheduler.getInstance().addReminder(getApplicationContext(), reminder, true,userId);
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
        delayText.setText("");
        newTimeText.setText(reminder.time);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.linearTimeDelay) {
            pickDelayTime();

        }
    }

    private void pickDelayTime() {
        // The picker opens on the loaded reminder's hour and minute.
        int hour, minute;
        hour = reminder.getHour();
        minute = reminder.getMinute();

        TimePickerDialog timePickerDialog = new TimePickerDialog(this, hour, minute) {
            public void onTimePicked(boolean isSet, int hour, int minute) {
                if (isSet) {
                    // switchOffPeriodEndReminder runs before the update, and armPeriodEndReminder runs only after the
                    // scheduler update returns true. The "提醒已开启" toast shows only when
                    // isPeriodReminderOff() is false.
                    ReminderNotifier.getInstance().switchOffPeriodEndReminder(getApplicationContext(), userId);
                    if (CalendarController.getInstance().getIdentifyController().isPeriodReminderOff()) {
                    } else {
                        ToastUtil.show(MenstrualEndReminderActivity.this, "提醒已开启");
                    }
                    reminder.enabled = true;
                    // The delay stays 0, so only the time of day changes.
                    reminder.setDelayAndTime(0, hour, minute);
                    if (ReminderScheduler.getInstance().updateReminder(MenstrualEndReminderActivity.this, reminder, true, userId)) {
                        showReminder(reminder);
                        ReminderNotifier.getInstance().armPeriodEndReminder(getApplicationContext(), userId);
                    }
                }
            }
        };
        timePickerDialog.show();
    }

    public static void enterActivity(Context context, boolean fromNotify) {
        // The flag goes into the static before launch, and FLAG_ACTIVITY_NEW_TASK allows starting
        // from a non-activity context.
        fromNotification = fromNotify;
        Intent intent = new Intent();
        intent.setClass(context, MenstrualEndReminderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
