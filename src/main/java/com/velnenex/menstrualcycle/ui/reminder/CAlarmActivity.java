/*
 * Edits or creates one custom reminder of type 1017, made of a title, a weekly repeat pattern and
 * a time of day. The reminder arrives through the static field set by enterActivity. onCreate
 * chooses edit mode when that field is non-null, and create mode after getNotifyIntent or
 * onDestroy has cleared it. The title watcher, the time picker and the week picker all write into
 * that static reminder and set isModified. Create mode saves from the finish text through
 * ReminderScheduler and then sets alarms with ReminderAlarmManager. Edit mode saves on back press
 * and deletes through the title bar button.
 */
package com.velnenex.menstrualcycle.ui.reminder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.velnenex.app.common.util.StringUtils;
import com.velnenex.framework.skin.SkinManager;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.framework.ui.widgets.dialog.ConfirmDialog;
import com.velnenex.menstrualcycle.R;
import com.velnenex.menstrualcycle.dialog.TimePickerDialog;
import com.velnenex.period.base.activity.MenstrualBaseActivity;
import com.velnenex.sdk.core.Logger;
import com.velnenex.sdk.core.StringUtil;
import com.velnenex.ui.activity.user.controller.NicknameController;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class CAlarmActivity extends MenstrualBaseActivity implements View.OnClickListener {
    private EditText titleEdit;
    private TextView repeatText;
    private TextView startTimeText;
    private TextView finishText;
    /**
     * Used as the Logger tag in the week-picker callback.
     */
    private String TAG = "CAlarmActivity";
    /**
     * Each dialog is kept so saveOrDelete and onBackPressed skip building a new one while the
     * previous one is still showing.
     */
    private ConfirmDialog deleteDialog;
    private ConfirmDialog leaveDialog;
    /**
     * Static so enterActivity can hand the reminder over before the activity exists, and the
     * anonymous callbacks reach it as CAlarmActivity.reminder. It stays set until onDestroy or
     * getNotifyIntent clears it.
     */
    private static Reminder reminder = null;
    /**
     * enterActivity sets this to the same object as reminder, and onBackPressed passes it to
     * cancelAlarms before saving an edit.
     */
    private static Reminder originalReminder = null;
    /**
     * Fixed in onCreate. It decides the delete button, the hidden finish text, how the time picker
     * starts, and what back and save do.
     */
    private boolean isEditMode = false;
    /**
     * Set only by setRedColors.
     */
    private boolean isHighlighted = false;
    /**
     * Set by the title watcher, the time picker and the week picker. While it is false, edit mode
     * closes on back with nothing saved.
     */
    private boolean isModified = false;

    @Override
    public void onBackPressed() {
        // On leaving in edit mode the title is checked. A StringUtils.getCharCount length of 4 to 40 is
        // accepted, the same range saveOrDelete enforces. Outside it a toast is shown and the
        // screen stays open.
        if (this.isEditMode) {
            if (!this.isModified) {
                super.onBackPressed();
                finish();
                return;
            }
            // With no reminder to check, the back press is swallowed and the screen stays open.
            if (reminder == null) {
                return;
            }
            int nameLength = StringUtils.getCharCount(reminder.title);
            if (nameLength <= 3) {
                ToastUtil.showRes(this, R.string.reminder_calarm_name_too_short);
            } else if (nameLength > 40) {
                ToastUtil.showRes(this, R.string.reminder_calarm_name_over_length);
            } else if (this.isModified) {
                // Alarms for the old reminder are cancelled before enabled is forced on and the
                // row is updated. Alarms are set again only if updateReminder returns true.
                ReminderAlarmManager.getInstance().cancelAlarms(this.getApplicationContext(), originalReminder, NicknameController.getInstance().getUserId(this.getApplicationContext()));
                reminder.enabled = true;
                if (ReminderScheduler.getInstance().updateReminder(this, reminder, true, NicknameController.getInstance().getUserId(this))) {
                    ReminderAlarmManager.getInstance().setAlarms(this.getApplicationContext(), reminder, NicknameController.getInstance().getUserId(this.getApplicationContext()));
                    ToastUtil.showRes(this, R.string.reminder_modify_success);
                }

                // The screen closes whether or not the update succeeded, and a failed update shows
                // no toast.
                super.onBackPressed();
                finish();
            }
            return;
        } else if (this.titleEdit.getEditableText().toString().trim().length() == 0) {
            super.onBackPressed();
            finish();
        } else {
            // Any typed title asks first. OK closes without saving, and cancel keeps the screen
            // open.
            if (this.leaveDialog == null || !this.leaveDialog.isShowing()) {
                this.leaveDialog = new ConfirmDialog(this, this.getString(R.string.prompt), this.getString(R.string.reminder_leave_or_save)).setCancelText(R.string.cancel).setOkText(R.string.confirm);
                this.leaveDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    public void onOk() {
                        CAlarmActivity.this.leaveDialog.dismiss();
                        CAlarmActivity.this.finish();
                    }

                    public void onCancle() {
                    }
                });
                this.leaveDialog.show();
            }
        }
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initViews and initData, since both branch on it.
        this.isEditMode = reminder != null;
        this.initViews();
        this.initData();
    }

    public int getLayoutId() {
        return R.layout.layout_reminder_calarm;
    }

    /**
     * Routes the title, repeat and time rows and the finish text to onClick. In edit mode the
     * title bar's right button shows a delete icon and goes to saveOrDelete.
     */
    private void initViews() {
        this.titleBarCommon.setTitle("自定义提醒");
        this.titleEdit = (EditText)this.findViewById(R.id.calarm_et_title);
        this.repeatText = (TextView)this.findViewById(R.id.calarm_tv_repeat);
        this.startTimeText = (TextView)this.findViewById(R.id.calarm_tv_time_start);
        this.finishText = (TextView)this.findViewById(R.id.calarm_tv_finish);
        this.findViewById(R.id.calarm_rl_title).setOnClickListener(this);
        this.findViewById(R.id.calarm_rl_repeat).setOnClickListener(this);
        this.findViewById(R.id.calarm_rl_time_start).setOnClickListener(this);
        this.finishText.setOnClickListener(this);
        if (this.isEditMode) {
            this.titleBarCommon.setRightButtonResource(R.drawable.delete_selector);
            this.titleBarCommon.setRightListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CAlarmActivity.this.saveOrDelete();
                }
            });
        }

    }

    private void initData() {
        try {
            if (!this.isEditMode) {
                // A new reminder is enabled, has type 1017, all seven repeat flags 0, today's date
                // and an empty title, so its repeat label reads never.
                Reminder newReminder = new Reminder();
                newReminder.type = 1017;
                newReminder.setType(newReminder.type);
                newReminder.enabled = true;
                newReminder.repeat = "0:0:0:0:0:0:0";
                newReminder.date = Calendar.getInstance();
                newReminder.title = "";
                this.bindReminder(newReminder);
                // Stored in the static field after binding, and the title watcher and pickers
                // below write into it.
                reminder = newReminder;
            } else {
                // Edit mode hides the finish text, since it saves on back press and deletes
                // through the title bar.
                this.finishText.setVisibility(View.GONE);
                this.bindReminder(reminder);
            }

            // Labels start red when isSavedReminder finds the stored copy enabled, and black
            // otherwise.
            this.setHighlight(this.isSavedReminder());
            // The watcher is added after bindReminder has set the title, so loading the text does
            // not mark the reminder modified. Each later change copies the text into
            // reminder.title and colors it red, or black when blank.
            this.titleEdit.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void afterTextChanged(Editable s) {
                    if (s.toString().trim().length() != 0) {
                        CAlarmActivity.this.titleEdit.setTextColor(CAlarmActivity.this.getResources().getColor(R.color.red_b));
                    } else {
                        CAlarmActivity.this.titleEdit.setTextColor(CAlarmActivity.this.getResources().getColor(R.color.black_b));
                    }
                    CAlarmActivity.reminder.title = String.valueOf(s);
                    if (!CAlarmActivity.this.isModified) {
                        CAlarmActivity.this.isModified = true;
                    }
                }
            });
            // The repeat label is set red through SkinManager after, and regardless of, the
            // highlight chosen above.
            SkinManager.getInstance().setTextColor(this.repeatText, R.color.red_b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the repeat label from repeat. With "1:0:1:0:0:0:0" the week names at array positions 0 and
     * 2 are appended, each followed by a comma. The last comma is cut, and offCount is 5, so the
     * joined names are shown. All flags 1 shows "everyday", and all flags 0 shows "never". Only a
     * 0 clears isAllDay. A non-numeric flag throws NumberFormatException.
     */
    private void bindReminder(Reminder reminder) {
        StringBuilder stringBuilder = new StringBuilder();
        // The label starts with the everyweek string, and the names of the days switched on follow
        // it.
        stringBuilder.append(this.getString(R.string.everyweek));
        // one colon-separated on/off flag per weekday
        String[] days = reminder.repeat.split(":");
        int length = days.length;
        boolean isAllDay = true;
        int offCount = 0;
        for (int i = 0; i < length; ++i) {
            int flag = Integer.valueOf(days[i]).intValue();
            if (flag == 1) {
                stringBuilder.append(this.getWeekName(i + 1)).append(",");
            } else if (flag == 0) {
                ++offCount;
                isAllDay = false;
            }
        }

        StringBuilder dateString = new StringBuilder();
        // The trailing comma is cut only when at least one day name was appended.
        if (stringBuilder.indexOf(",") != -1 && stringBuilder.toString().split(",").length > 0) {
            dateString.append(stringBuilder.substring(0, stringBuilder.length() - 1));
        } else {
            dateString.append(stringBuilder);
        }

        if (isAllDay) {
            this.repeatText.setText(R.string.everyday);
        } else if (offCount == days.length) {
            this.repeatText.setText(R.string.never);
        } else {
            this.repeatText.setText(dateString.toString());
        }

        // Setting the title fires the title watcher once it is attached, so a rebind from
        // pickRepeat also marks the reminder modified.
        this.titleEdit.setText(reminder.title);
        // Puts the cursor after the last character of a non-empty title.
        if (this.titleEdit.getEditableText() != null && this.titleEdit.getEditableText().toString().length() > 0) {
            this.titleEdit.setSelection(this.titleEdit.getEditableText().toString().length());
            this.titleEdit.setCursorVisible(true);
            this.titleEdit.invalidate();
        }

        // An empty time shows the initial_text placeholder.
        if (!StringUtil.isEmpty(reminder.time)) {
            this.startTimeText.setText(reminder.time);
        } else {
            this.startTimeText.setText(this.getResources().getString(R.string.initial_text));
        }

    }

    /**
     * Returns enabled of the stored type-1017 reminder whose id equals the static reminder's id. It
     * returns false when none matches, the list is null or the lookup throws.
     */
    private boolean isSavedReminder() {
        try {
            List<Reminder> reminders = ReminderScheduler.getInstance().getReminders(this, 1017, NicknameController.getInstance().getUserId(this));
            if (reminders != null) {
                Iterator<Reminder> iterator = reminders.iterator();

                while(iterator.hasNext()) {
                    Reminder reminder = iterator.next();
                    if (reminder.id == CAlarmActivity.reminder.id) {
                        return reminder.enabled;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.calarm_rl_title) {
            // Clearing focus, requesting it again and asking for the soft keyboard lets a tap
            // anywhere on the title row start typing, with the cursor after any existing text.
            this.titleEdit.clearFocus();
            this.titleEdit.requestFocus();
            ((InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.titleEdit, InputMethodManager.SHOW_IMPLICIT);
            if (this.titleEdit.getEditableText() != null && this.titleEdit.getEditableText().toString().length() > 0) {
                this.titleEdit.setSelection(this.titleEdit.getEditableText().toString().length());
                this.titleEdit.setCursorVisible(true);
                this.titleEdit.invalidate();
            }
        } else if (id == R.id.calarm_rl_time_start) {
            this.pickTime();
        } else if (id == R.id.calarm_rl_repeat) {
            this.pickRepeat();
        } else if (id == R.id.calarm_tv_finish) {
            this.saveOrDelete();
        }

    }

    private void saveOrDelete() {
        // In edit mode this is the title bar's delete path. In create mode it is the finish text's
        // save path.
        if (this.isEditMode) {
            if (this.deleteDialog == null || !this.deleteDialog.isShowing()) {
                this.deleteDialog = new ConfirmDialog(this, this.getString(R.string.prompt), this.getString(R.string.reminder_confirm_delete)).setCancelText(R.string.cancel).setOkText(R.string.confirm);
                this.deleteDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    public void onOk() {
                        // Same order as the update path: alarm manager first, then scheduler. The
                        // success toast shows only when the scheduler returns true, and the screen
                        // then closes without the back press's update of the deleted reminder.
                        ReminderAlarmManager.getInstance().cancelAlarms(CAlarmActivity.this.getApplicationContext(), CAlarmActivity.reminder, NicknameController.getInstance().getUserId(CAlarmActivity.this.getApplicationContext()));
                        if (ReminderScheduler.getInstance().deleteReminder(CAlarmActivity.this.getApplicationContext(), CAlarmActivity.reminder.id, true, NicknameController.getInstance().getUserId(CAlarmActivity.this.getApplicationContext()))) {
                            CAlarmActivity.this.finish();
                            ToastUtil.showRes(CAlarmActivity.this, R.string.reminder_remove_success);
                        } else {
                            ToastUtil.showRes(CAlarmActivity.this, R.string.reminder_remove_failed);
                        }

                    }

                    public void onCancle() {
                    }
                });
                this.deleteDialog.show();
            }
        } else {
            String title = this.titleEdit.getEditableText().toString();
            int nameLength = StringUtils.getCharCount(title);
            // The title must measure 4 to 40 by StringUtils.getCharCount, and a time must be picked (time
            // non-null) before saving.
            if (this.titleEdit.getEditableText() == null || nameLength < 4) {
                ToastUtil.showRes(this, R.string.reminder_calarm_name_too_short);
                return;
            }

            if (nameLength > 40) {
                ToastUtil.showRes(this, R.string.reminder_calarm_name_over_length);
                return;
            }

            if (reminder.time == null) {
                ToastUtil.showRes(this, R.string.reminder_pick_up_time);
                return;
            }

            // The text read here replaces whatever the watcher stored, and enabled is forced on
            // before the insert.
            reminder.title = title;
            reminder.enabled = true;
            // addReminder must return an id above 0. Otherwise no alarm is set, no toast shows and
            // the screen stays open.
            if (ReminderScheduler.getInstance().addReminder(this.getApplicationContext(), reminder, true, NicknameController.getInstance().getUserId(this)) > 0L) {
                ReminderAlarmManager.getInstance().setAlarms(this.getApplicationContext(), reminder, NicknameController.getInstance().getUserId(this.getApplicationContext()));
                ToastUtil.showRes(this, R.string.reminder_create_success);
                this.finish();
            }
        }
    }

    private void pickTime() {
        try {
            int hour, min;
            // Edit mode opens the picker on time, read as "hour:minute". A malformed time throws and is
            // caught below, so no picker opens. Create mode uses the current time.
            if (this.isEditMode) {
                hour = Integer.valueOf(reminder.time.split(":")[0]);
                min = Integer.valueOf(reminder.time.split(":")[1]);
            } else {
                hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                min = Calendar.getInstance().get(Calendar.MINUTE);
            }
            (new TimePickerDialog(this, hour, min) {
                public void onTimePicked(boolean isSet, int hour, int minute) {
                    // Only a pick reported with isSet true changes the reminder.
                    if (isSet) {
                        CAlarmActivity.reminder.setTime(hour, minute);
                        CAlarmActivity.this.startTimeText.setTextColor(CAlarmActivity.this.getResources().getColor(R.color.red_b));
                        // The label is read back from time after setTime(hour, minute).
                        CAlarmActivity.this.startTimeText.setText(CAlarmActivity.reminder.time);
                        // Only the first modification re-highlights all three labels red. Later
                        // picks recolor just the time label.
                        if (!CAlarmActivity.this.isModified) {
                            CAlarmActivity.this.isModified = true;
                            CAlarmActivity.this.setHighlight(true);
                        }
                    }
                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True paints the time, title and repeat labels red_b, and false paints them black_b.
     */
    private void setHighlight(boolean highlight) {
        if (!highlight) {
            setNormalColors();
        } else {
            setRedColors();
        }
    }

    private void setNormalColors() {
        startTimeText.setTextColor(this.getResources().getColor(R.color.black_b));
        titleEdit.setTextColor(this.getResources().getColor(R.color.black_b));
        repeatText.setTextColor(this.getResources().getColor(R.color.black_b));
    }

    private void setRedColors() {
        repeatText.setTextColor(this.getResources().getColor(R.color.red_b));
        startTimeText.setTextColor(this.getResources().getColor(R.color.red_b));
        titleEdit.setTextColor(this.getResources().getColor(R.color.red_b));
        isHighlighted = true;
    }

    /**
     * week is 1-based against the week_name_asc array, so 1 gives element 0. A value outside 1 to
     * the array length throws ArrayIndexOutOfBoundsException.
     */
    private String getWeekName(int week) {
        String weeks[] = this.getResources().getStringArray(R.array.week_name_asc);
        return weeks[week - 1];
    }

    private void pickRepeat() {
        // Opens the week selector seeded with the current repeat string. Nothing opens while
        // reminder is null.
        if (reminder != null) {
            WeekSelectActivity.enterActivity(this, reminder.repeat, new WeekSelectActivity.WeekSelectListener() {
                public void onWeeksSelected(List<Integer> weeks) {
                    // The returned flags are joined with colons, so [1, 0, 1, 0, 0, 0, 0] becomes
                    // "1:0:1:0:0:0:0", the form bindReminder splits.
                    StringBuilder stringBuilder = new StringBuilder();
                    int length = weeks.size();
                    for(int i = 0; i < length; ++i) {
                        if (i == length - 1) {
                            stringBuilder.append(weeks.get(i));
                        } else {
                            stringBuilder.append(weeks.get(i)).append(":");
                        }
                    }

                    Logger.d(CAlarmActivity.this.TAG, "返回值是：" + stringBuilder.toString());
                    // The joined string goes to setWeeks, and the rebind then rebuilds the repeat
                    // label and the title from the reminder.
                    CAlarmActivity.reminder.setWeeks(stringBuilder.toString());
                    CAlarmActivity.this.bindReminder(CAlarmActivity.reminder);
                    if (!CAlarmActivity.this.isModified) {
                        CAlarmActivity.this.isModified = true;
                    }
                }
            });
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Clearing both statics means the next launch without enterActivity opens in create mode
        // rather than reusing this reminder.
        reminder = null;
        originalReminder = null;
    }

    public static void enterActivity(Context context, Reminder data) {
        // Both statics get the same object before the launch, so non-null data opens edit mode and
        // null opens create mode. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the
        // screen.
        CAlarmActivity.reminder = data;
        originalReminder = data;
        Intent intent = new Intent();
        intent.setClass(context, CAlarmActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Clears the statics first, so the returned intent opens a blank create-mode screen whenever
     * the caller launches it.
     */
    public static Intent getNotifyIntent(Context context) {
        reminder = null;
        originalReminder = null;
        Intent intent = new Intent();
        intent.setClass(context, CAlarmActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
