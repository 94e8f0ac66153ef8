/*
 * Lists the reminders of the signed-in user. The period-start and period-end entries are fixed
 * views that open their own screens. The custom reminders (type 1017) are rebuilt as text rows
 * from ReminderScheduler each time the screen resumes, and each row opens CAlarmActivity for its
 * reminder. "Add" opens CAlarmActivity empty through getNotifyIntent.
 */
package com.velnenex.menstrualcycle.ui.reminder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenex.menstrualcycle.R;
import com.velnenex.period.base.activity.MenstrualBaseActivity;
import com.velnenex.ui.activity.user.controller.NicknameController;

/**
 * The reminder list: period start, period end and the custom reminders, plus "add".
 */
public class ReminderActivity extends MenstrualBaseActivity implements View.OnClickListener {
    /**
     * This container holds only the generated custom rows, so clearing it never touches the fixed
     * entries.
     */
    private LinearLayout customList;

    public static void enterActivity(Context context, boolean fromNotify) {
        Intent intent = new Intent(context, ReminderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_reminder_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBarCommon.setTitle("提醒");
        customList = (LinearLayout) findViewById(R.id.reminder_custom_list);
        findViewById(R.id.reminder_period_start).setOnClickListener(this);
        findViewById(R.id.reminder_period_end).setOnClickListener(this);
        findViewById(R.id.reminder_add).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is rebuilt in onResume, not once in onCreate, so reminders added or edited in
        // CAlarmActivity show up on return.
        showCustomReminders();
    }

    private void showCustomReminders() {
        // Old rows are removed first; otherwise each resume would append the whole list again.
        customList.removeAllViews();
        int userId = NicknameController.getInstance().getUserId(this);
        // The rows come in _id order, which is insertion order, and each shows "HH:mm" followed by
        // two spaces and the title.
        for (final Reminder reminder : ReminderScheduler.getInstance().getReminders(this, 1017, userId)) {
            TextView row = new TextView(this);
            row.setText(reminder.time + "  " + reminder.title);
            row.setPadding(24, 24, 24, 24);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loop variable is final so each row's listener opens the reminder it was
                    // built for.
                    CAlarmActivity.enterActivity(ReminderActivity.this, reminder);
                }
            });
            customList.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.reminder_period_start) {
            MenstrualStartReminderActivity.enterActivity(this, false);
        } else if (id == R.id.reminder_period_end) {
            MenstrualEndReminderActivity.enterActivity(this, false);
        } else if (id == R.id.reminder_add) {
            startActivity(CAlarmActivity.getNotifyIntent(this));
        }
    }
}
