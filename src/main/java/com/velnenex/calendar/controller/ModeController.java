/*
 * Runs the flow for entering or editing a pregnancy due date, and for deleting or ending the
 * latest pregnancy record. startOperation and startEditOperation first let resolveOperationType
 * choose a mode from the pregnancy and period records held by the CalendarController singleton.
 * dispatchOperation then opens a date picker whose selection goes to a save method chosen by that
 * mode. A save method may store the start/due pair through the pregnancy manager, ask for
 * confirmation, or hand new default dates back through onDateSelected, which makes
 * dispatchOperation reopen the picker, so the user loops until a save, skip or failure. State
 * shared between steps lives in instance fields (activity, text view, open picker, operationType),
 * which the entry points write before the picker reads them.
 */
package com.velnenex.calendar.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.TextView;

import com.velnenex.app.common.util.ErrorReporter;
import com.velnenex.calendar.R;
import com.velnenex.calendar.dialog.CalendarDateDialog;
import com.velnenex.calendar.mananger.PregnancyManager;
import com.velnenex.calendar.sync.SyncManager;
import com.velnenex.calendar.util.CalendarDateUtil;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.framework.ui.widgets.dialog.ConfirmDialog;
import com.velnenex.sdk.core.Logger;
import com.velnenex.sdk.core.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ModeController {
    private static final String TAG = "ModeController";

    /**
     * Both entry points assign this before resolveOperationType runs, because that method's dialog
     * and toasts, and the unknown-mode toast in startOperation, read this field rather than a
     * parameter.
     */
    private Activity activity;
    /**
     * The most recently opened due-date picker; showDatePicker refuses to open another while this
     * one is still showing and reports onFailed instead.
     */
    private CalendarDateDialog datePickerDialog;
    /**
     * Source of the fallback picker date when no due date is passed in; its text must parse with
     * dateFormat, and when it is null today's date is used.
     */
    private TextView dateTextView;

    /**
     * Mode codes are compared against operationType and passed through dispatchOperation as the
     * picker's type; a value outside these four matches no branch of the picker's save dispatch.
     */
    private int MODE_NORMAL = 1;
    private int MODE_PREVIOUS_PERIOD = 2;
    private int MODE_NO_RECORD = 3;
    private int MODE_PREDICTED_PREGNANT = 4;
    /**
     * Written by resolveOperationType and read right after it by the entry points; when resolve
     * returns false it keeps whatever value it had before.
     */
    private int operationType = MODE_NORMAL;
    /**
     * Unpadded year-month-day pattern, so month 3 day 5 are written as -3-5, not -03-05; the same
     * instance formats today's date and parses the text view, so both must use this shape.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d", Locale.CHINA);
    /**
     * When set, a picked date far enough from today is offered as a possible birth date; when
     * null, such dates are refused as history.
     */
    private BirthdayListener birthdayListener;
    /**
     * 保存时是否清空之前所有数据
     */
    private boolean clearBeforeSave = false;

    /**
     * Raises the controller-wide mode-changed flag and reports two fixed codes; it is called only
     * after the deletion offered in resolveOperationType succeeds.
     */
    private void notifyModeChanged() {
        CalendarController.getInstance().setModeChanged(true);
        Logger.debug(TAG, "-->notifyUI MODE_CHANGE");
        ErrorReporter.getInstance().report(-1001, "");
        ErrorReporter.getInstance().report(-1239, "");
    }

    /**
     * 保存时是否清空之前所有数据
     */
    public void setClearBeforeSave(boolean clearBeforeSave) {
        this.clearBeforeSave = clearBeforeSave;
    }

    /**
     * Sets operationType and returns true, or returns false after showing a dialog when no mode
     * can be chosen yet. The callback is only used by that dialog and receives onCancel or
     * onRetry, never onProceed or onIgnore.
     */
    private boolean resolveOperationType(final ModeActionCallback callback) {
        // Modes are checked in priority order: an existing pregnancy record wins, then the lack of
        // any period record, then the age of the last period start.
        if (CalendarController.getInstance().getPregnancyManager().hasPregnancyRecord()) {//记录过怀孕
            Calendar endDate = CalendarController.getInstance().getPregnancyManager().getLastPregnancyStartDate();
            Calendar duedate = CalendarController.getInstance().getPregnancyManager().getPregnancyEndDate(endDate);//最后一次记录的预产期

            // When the last pregnancy's due date is today no mode is set; the user is asked to
            // delete that record, and the flow continues only through the callback.
            if (CalendarDateUtil.isSameDay(duedate, Calendar.getInstance())) {//结束日是今天
                ConfirmDialog dialog = new ConfirmDialog(activity, "提示", "今天是孕期结束日，不可能再次怀孕哦~是否删除现有的孕期记录后再重新记录孕期？");
                dialog.setOnButtonClickListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onOk() {
                        Calendar startDate = CalendarController.getInstance().getPregnancyManager().getLastPregnancyStartDate();
                        if (startDate == null) {
                            ToastUtil.show(activity, "删除失败");
                            if (callback != null) {
                                callback.onCancel();
                            }
                        } else {
                            // Only a successful delete raises the mode-changed flag, but onRetry
                            // follows either outcome of deletePregnancy, so after a false result
                            // the caller resolves again with the record still present.
                            if (CalendarController.getInstance().getPregnancyManager().deletePregnancy(startDate)) {
                                ToastUtil.show(activity, "删除成功");
                                notifyModeChanged();
                            }
                            if (callback != null) {
                                callback.onRetry();
                            }
                        }
                    }

                    @Override
                    public void onCancle() {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }

                });
                // Dismissing the dialog without pressing a button reports onCancel, the same as
                // the cancel button.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                });
                dialog.setOkText("确定");
                dialog.setCancelText("取消");
                dialog.show();
                // False tells the caller that the picker must not open now; operationType is left
                // unchanged.
                return false;
            } else {
                // A recorded pregnancy whose due date is not today: a period logged after it gives
                // normal mode, otherwise the picker is seeded from the previous pregnancy.
                if (CalendarController.getInstance().getMenstrualManager().hasPeriodAfterPregnancy()) {
                    operationType = MODE_NORMAL;
                } else {
                    operationType = MODE_PREVIOUS_PERIOD;
                }
            }
        } else if (!CalendarController.getInstance().getMenstrualManager().hasPeriodRecord()) {
            operationType = MODE_NO_RECORD;
        } else {
            Calendar startDate = CalendarController.getInstance().getMenstrualManager().getLastPeriodStartDate();//获取初始经期日期
            startDate.add(Calendar.DAY_OF_YEAR, PregnancyManager.PREGNANCY_DAYS);//加上系统常量280天
            // The period start was shifted in place by PREGNANCY_DAYS above; a positive
            // daysBetween from that shifted date to now, for example 3, selects
            // MODE_PREDICTED_PREGNANT, while 0 or a negative value keeps MODE_NORMAL.
            if (CalendarDateUtil.daysBetween(startDate, Calendar.getInstance()) > 0) {
                operationType = MODE_PREDICTED_PREGNANT;
            } else {
                operationType = MODE_NORMAL;
            }
        }
        Logger.info(TAG, "--->getOperationType  nTypePregnancy:" + operationType);
        return true;
    }

    /**
     * Public entry point for recording a new due date. It stores the activity and view for later
     * steps, resolves the mode, computes a default start and due date (plus the previous
     * pregnancy's start and end in MODE_PREVIOUS_PERIOD) and opens the picker with them. Most
     * results arrive later from dialog buttons; a few failures inside showDatePicker report
     * onCancel before this call returns.
     */
    public void startOperation(final Activity activity, final TextView dateView, final ModeActionCallback callback) {
        this.activity = activity;
        this.dateTextView = dateView;
        // The wrapper forwards to the caller's callback, except onIgnore which it drops, and turns
        // onRetry into a fresh startOperation so the mode is resolved again after a deletion.
        boolean ret = resolveOperationType(new ModeActionCallback() {
            @Override
            public void onProceed() {
                if (callback != null) {
                    callback.onProceed();
                }
            }

            @Override
            public void onIgnore() {

            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }


            @Override
            public void onRetry() {
                if (callback != null) {
                    callback.onRetry();
                }
                // The caller hears onRetry first, then the whole flow restarts with the same
                // activity, view and callback.
                startOperation(activity, dateView, callback);//回调里面再来一次，获取类型
            }
        });
        // False means resolveOperationType showed its delete dialog; the flow then continues only
        // through the wrapper above.
        if (!ret) {//不需要默认选择期产期
            return;
        }
        Calendar startDate = null;
        Calendar endDate = null;
        Calendar prevStartDate = null;
        Calendar prevEndDate = null;
        // Normal mode seeds the picker with the last period start and that date plus
        // PREGNANCY_DAYS; if no period start exists both stay null and showDatePicker falls back
        // to the text view or today.
        if (operationType == MODE_NORMAL) {//正常日历------不需要计算上次经期数据
            Calendar periodEstimate = CalendarController.getInstance().getMenstrualManager().getLastPeriodStartDate();//获取初始经期的估算期
            Calendar dueDate = null;
            if (periodEstimate != null) {
                dueDate = calculateDueDate(periodEstimate);
            }
            startDate = periodEstimate;
            endDate = dueDate;
            prevStartDate = null;
            prevEndDate = null;
        } else if (operationType == MODE_PREVIOUS_PERIOD) {
            // The default due date is the previous pregnancy's end plus 281 days, taken on a clone
            // so the stored end is not moved. If daysBetween from that date to now is above 14,
            // for example 20, the default becomes today plus one month; at 14 or less the 281-day
            // date is kept.
            Calendar prevDate = (Calendar) CalendarController.getInstance().getPregnancyManager().getLastPregnancyEndDate().clone();
            prevDate.add(Calendar.DAY_OF_YEAR, 281);//默认选中的日子
            final Calendar today = Calendar.getInstance();
            int days = CalendarDateUtil.daysBetween(prevDate, today);
            if (days > 14) {
                prevDate = (Calendar) Calendar.getInstance().clone();
                prevDate.add(Calendar.MONTH, 1);
            }
            startDate = (Calendar) prevDate.clone();
            // The start is derived backwards from the default due date, and prevDate is then
            // reused to hold the previous pregnancy's start, whose end date is looked up for the
            // overlap check in confirmPregnancyDates.
            startDate.add(Calendar.DAY_OF_YEAR, -PregnancyManager.PREGNANCY_DAYS);
            endDate = prevDate;
            prevDate = CalendarController.getInstance().getPregnancyManager().getLastPregnancyStartDate();
            prevEndDate = CalendarController.getInstance().getPregnancyManager().getPregnancyEndDate(prevDate);
            prevStartDate = prevDate;
        } else if (operationType == MODE_NO_RECORD) {//既往无经期记录
            startDate = (Calendar) Calendar.getInstance().clone();
            startDate.add(Calendar.MONTH, 1);//默认选中的日子
            // endDate takes the today-plus-one-month object and startDate is replaced by a clone
            // before the subtraction, so the due date is not shifted along with the start.
            endDate = startDate;
            startDate = (Calendar) endDate.clone();
            startDate.add(Calendar.DAY_OF_YEAR, -PregnancyManager.PREGNANCY_DAYS);

        } else if (operationType == MODE_PREDICTED_PREGNANT) {//推算怀孕
            // Predicted mode uses the same defaults as the no-record mode; the two differ only in
            // which save method the picker calls.
            startDate = (Calendar) Calendar.getInstance().clone();
            startDate.add(Calendar.MONTH, 1);//默认选中的日子
            endDate = startDate;
            startDate = (Calendar) endDate.clone();
            startDate.add(Calendar.DAY_OF_YEAR, -PregnancyManager.PREGNANCY_DAYS);

        } else {
            // An unknown mode still reaches dispatchOperation with null dates, so the picker opens
            // on the text view's date or today, and a selection there matches no save branch.
            ToastUtil.show(ModeController.this.activity, "类型出错了～");
        }
        dispatchOperation(ModeController.this.activity, operationType, startDate, endDate, prevStartDate, prevEndDate, callback);
    }

    /**
     * 选择日期
     */

    private void dispatchOperation(Activity activity, final int typePregnancy, final Calendar startl, final Calendar endl, final Calendar prevSetartl, final Calendar prevEndl, final ModeActionCallback callback) {
        // Each onDateSelected calls dispatchOperation again with the returned pair as the new
        // defaults, keeping the previous-pregnancy dates and the original callback, so a rejected
        // choice reopens the picker instead of ending the flow.
        showDatePicker(activity, typePregnancy, startl, endl, prevSetartl, prevEndl, new CalendarSelectionCallback() {
            @Override
            public void onDateSelected(Calendar start, Calendar end) {//选择日期成功--选择下一个日期
                dispatchOperation(activity, typePregnancy, start, end, prevSetartl, prevEndl, callback);
            }

            @Override
            public void onSkipped() {//跳过
                // A skipped choice reaches the caller as onIgnore, a failure or closed picker as
                // onCancel, and a stored record as onProceed.
                if (callback != null) {
                    callback.onIgnore();
                }
            }

            @Override
            public void onFailed() {//失败了
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onCompleted() {//完成了。
                if (callback != null) {
                    callback.onProceed();
                }
            }
        });
    }

    public void setBirthdayListener(BirthdayListener birthdayListener) {
        this.birthdayListener = birthdayListener;
    }

    /**
     * Opens the due-date picker and turns the picked day into a start/due pair. startl is only
     * logged and passed on to saveNormalDates; period, when present, is the initial picker date
     * and the default due date handed back if the user declines the normal-mode confirmation. An
     * exception while preparing or showing the picker, including a parse failure, is printed and
     * ends the step with no callback.
     */
    private void showDatePicker(final Activity activity, final int type, final Calendar startl, Calendar period, final Calendar prevSetartl, final Calendar prevEndl, final CalendarSelectionCallback dateCallback) {
        try {
            if (startl != null) {
                if (prevSetartl != null) {
                    if (prevEndl != null) {
                        Logger.info(TAG, "传入类型为：" + type + " 开始日期：" + startl.getTime().toLocaleString() + " 结束日期：" + period.getTime().toLocaleString());
                        Logger.info(TAG, "传入类型为：" + type + " 上次开始日期：" + prevSetartl.getTime().toLocaleString() + " 上次结束日期：" + prevEndl.getTime().toLocaleString());
                    }
                }
            }

            final int nYear;
            final int nMonth;
            final int nDay;

            String dateStr;
            // Without a text view the fallback is today, formatted so it goes through the same
            // parse path below.
            if (dateTextView == null) {
                Calendar calendar = (Calendar) Calendar.getInstance().clone();//当前时间数据
                dateStr = dateFormat.format(calendar.getTime());
            } else {
                dateStr = dateTextView.getText().toString();
            }

            // Calendar months are 0-based and the dialog's are 1-based, so March reads as MONTH 2
            // and is passed as 3; the result handler applies the reverse minus one.
            if (period != null) {
                nYear = period.get(Calendar.YEAR);
                nMonth = period.get(Calendar.MONTH) + 1;
                nDay = period.get(Calendar.DAY_OF_MONTH);
            } else {
                // An empty fallback string with no given date cannot seed the picker, so the step
                // fails with onFailed.
                if (StringUtil.isEmpty(dateStr)) {
                    ToastUtil.show(activity, "操作出错了～");
                    if (dateCallback != null) {
                        dateCallback.onFailed();
                    }
                    return;
                }

                Date date = dateFormat.parse(dateStr);
                Calendar parsed = Calendar.getInstance();
                parsed.setTime(date);
                nYear = parsed.get(Calendar.YEAR);
                nMonth = parsed.get(Calendar.MONTH) + 1;
                nDay = parsed.get(Calendar.DAY_OF_MONTH);
            }

            // Only one picker at a time: if the previous one is still visible this request fails
            // instead of stacking a second dialog.
            if (datePickerDialog != null && datePickerDialog.isShowing()) {
                if (dateCallback != null) {
                    dateCallback.onFailed();
                }
                return;
            }

            datePickerDialog = new CalendarDateDialog(activity, nYear, nMonth, nDay, R.string.set_up_yuchanqi, true) {
                @Override
                public void onSelectedResult(boolean refreshView, int nYear, int nMonth, int nDay) {
                    // refreshView false means the picker was closed without a confirmed choice,
                    // which is reported as onFailed.
                    if (refreshView) {
                        // The picked year, month and day are written into a copy of the current
                        // moment, so the time of day is that of now.
                        Calendar inputDate = (Calendar) Calendar.getInstance().clone();//当前时间数据
                        inputDate.set(Calendar.YEAR, nYear);
                        inputDate.set(Calendar.MONTH, nMonth - 1);
                        inputDate.set(Calendar.DAY_OF_MONTH, nDay);
                        final Calendar startDate = (Calendar) inputDate.clone();
                        // The pregnancy start is the picked due date minus PREGNANCY_DAYS; each of
                        // the four save calls below receives this start and the picked date.
                        startDate.add(Calendar.DAY_OF_YEAR, -PregnancyManager.PREGNANCY_DAYS);
                        Logger.info(TAG, "选择预产期为：" + inputDate.getTime().toLocaleString() + "预测开始日为：" + startDate.getTime().toLocaleString() + "当前时间为：" + Calendar.getInstance().getTime().toLocaleString());
                        int days = 0;
                        // Without a birthday listener, a positive daysBetween from the picked date
                        // to now, for example 1, turns the choice into a skip; 0 or less passes on
                        // to the save step.
                        if (birthdayListener == null) {
                            days = CalendarDateUtil.daysBetween(inputDate, Calendar.getInstance());
                            if (days > 0) {
                                ToastUtil.show(activity, mContext.getResources().getString(R.string.app_name) + "不支持输入历史的怀孕记录哦~");
                                if (dateCallback != null) {
                                    dateCallback.onSkipped();
                                }
                                return;
                            }
                        } else {
                            days = CalendarDateUtil.daysBetween(inputDate, Calendar.getInstance());
                            // With a listener, a daysBetween above 14, for example 15, asks
                            // whether the date is the baby's birthday instead of saving; 14 or
                            // less continues to the save step.
                            if (days > 14) {//确定生日
                                String date = dateFormat.format(inputDate.getTime());
                                ConfirmDialog dialog = new ConfirmDialog(activity, "提示", "宝宝生日是" + date + "吗?");
                                dialog.setOnButtonClickListener(new ConfirmDialog.ConfirmDialogListener() {
                                    @Override
                                    public void onOk() {
                                        // Confirming hands the date to the listener and sends
                                        // nothing to dateCallback; declining reports onFailed.
                                        birthdayListener.onBirthdaySelected(inputDate);
                                    }

                                    @Override
                                    public void onCancle() {
                                        if (dateCallback != null) {
                                            dateCallback.onFailed();
                                        }
                                    }

                                });
                                dialog.show();
                                return;
                            }
                        }

                        // The mode picks the save method; a type matching none of the four codes
                        // ends here with no callback.
                        if (type == MODE_PREVIOUS_PERIOD) {
                            confirmPregnancyDates(activity, startDate, inputDate, prevSetartl, prevEndl, dateCallback);
                        } else if (type == MODE_NO_RECORD) {
                            saveDates(activity, startDate, inputDate, dateCallback);
                        } else if (type == MODE_PREDICTED_PREGNANT) {
                            savePredictedDates(activity, startDate, inputDate, dateCallback);
                        } else if (type == MODE_NORMAL) {
                            saveNormalDates(activity, startDate, inputDate, startl, period, dateCallback);
                        }
                    } else {
                        if (dateCallback != null) {
                            dateCallback.onFailed();
                        }
                    }
                }

                @Override
                public void onScrollFinish(int nYear, int nMonth, int nDay) {

                }

            };
            datePickerDialog.setCancelable(true);
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alternative picker with the same flow as showDatePicker but different limits: without a
     * birthday listener a daysBetween of 0 already rejects the date and reports onFailed rather
     * than onSkipped, the birthday question starts at 14 instead of 15, and its cancelability is
     * not set here.
     */
    private void showDatePickerVariant(final Activity activity, final int type, final Calendar startl, Calendar period, final Calendar prevSetartl, final Calendar prevEndl, final CalendarSelectionCallback dateCallback) {
        try {
            if (prevSetartl != null) {
                if (prevEndl != null) {
                    Logger.info(TAG, "传入类型为：" + type + " 开始日期：" + startl.getTime().toLocaleString() + " 结束日期：" + period.getTime().toLocaleString());
                    Logger.info(TAG, "传入类型为：" + type + " 上次开始日期：" + prevSetartl.getTime().toLocaleString() + " 上次结束日期：" + prevEndl.getTime().toLocaleString());
                }
            }

            final int nYear;
            final int nMonth;
            final int nDay;

            String dateStr;
            if (dateTextView == null) {
                Calendar cal = (Calendar) Calendar.getInstance().clone();//当前时间数据
                dateStr = dateFormat.format(cal.getTime());
            } else {
                dateStr = dateTextView.getText().toString();
            }

            if (period != null) {
                nYear = period.get(Calendar.YEAR);
                nMonth = period.get(Calendar.MONTH) + 1;
                nDay = period.get(Calendar.DAY_OF_MONTH);
            } else {
                if (StringUtil.isEmpty(dateStr)) {
                    ToastUtil.show(activity, "操作出错了～");
                    if (dateCallback != null) {
                        dateCallback.onFailed();
                    }
                    return;
                }

                Date date = dateFormat.parse(dateStr);
                Calendar parsed = Calendar.getInstance();
                parsed.setTime(date);
                nYear = parsed.get(Calendar.YEAR);

                nMonth = parsed.get(Calendar.MONTH) + 1;
                nDay = parsed.get(Calendar.DAY_OF_MONTH);
            }

            if (datePickerDialog != null && datePickerDialog.isShowing()) {
                if (dateCallback != null) {
                    dateCallback.onFailed();
                }
                return;
            }

            datePickerDialog = new CalendarDateDialog(activity, nYear, nMonth, nDay, R.string.set_up_yuchanqi, true) {
                @Override
                public void onSelectedResult(boolean refreshView, int nYear, int nMonth, int nDay) {
                    if (refreshView) {
                        Calendar cal = (Calendar) Calendar.getInstance().clone();//当前时间数据
                        cal.set(Calendar.YEAR, nYear);
                        cal.set(Calendar.MONTH, nMonth - 1);
                        cal.set(Calendar.DAY_OF_MONTH, nDay);

                        Calendar firstDate = (Calendar) cal.clone();
                        firstDate.add(Calendar.DAY_OF_YEAR, -PregnancyManager.PREGNANCY_DAYS);
                        Logger.info(TAG, "选择预产期为：" + cal.getTime().toLocaleString() + "预测开始日为：" + firstDate.getTime().toLocaleString());
                        int days = 0;
                        if (birthdayListener == null) {
                            days = CalendarDateUtil.daysBetween(cal, Calendar.getInstance());
                            if (days >= 0) {
                                ToastUtil.show(activity, mContext.getResources().getString(R.string.app_name) + "不支持输入历史的怀孕记录哦~");
                                if (dateCallback != null) {
                                    dateCallback.onFailed();
                                }
                                return;
                            }
                        } else {
                            days = CalendarDateUtil.daysBetween(cal, Calendar.getInstance());
                            if (days >= 14) {
                                String date = dateFormat.format(cal.getTime());
                                ConfirmDialog dialog = new ConfirmDialog(activity, "提示", "宝宝生日是" + date + "?");
                                dialog.setOnButtonClickListener(new ConfirmDialog.ConfirmDialogListener() {
                                    @Override
                                    public void onOk() {
                                        birthdayListener.onBirthdaySelected(cal);
                                    }

                                    @Override
                                    public void onCancle() {
                                        if (dateCallback != null) {
                                            dateCallback.onFailed();
                                        }
                                    }

                                });
                                dialog.show();
                                return;
                            }
                        }

                        if (type == MODE_PREVIOUS_PERIOD) {
                            confirmPregnancyDates(activity, firstDate, cal, prevSetartl, prevEndl, dateCallback);
                        } else if (type == MODE_NO_RECORD || type == MODE_PREDICTED_PREGNANT) {
                            saveDates(activity, firstDate, cal, dateCallback);
                        } else if (type == MODE_PREDICTED_PREGNANT) {
                            savePredictedDates(activity, firstDate, cal, dateCallback);
                        } else if (type == MODE_NORMAL) {
                            saveNormalDates(activity, firstDate, cal, startl, period, dateCallback);
                        }

                    } else {
                        if (dateCallback != null) {
                            dateCallback.onFailed();
                        }
                    }
                }

                @Override
                public void onScrollFinish(int nYear, int nMonth, int nDay) {

                }

            };
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save step for MODE_PREVIOUS_PERIOD. It rejects a start for which daysBetween(today, start)
     * is positive, then a start for which daysBetween(start, prevEndl) is zero or more, and only
     * then stores the pair. Both rejections hand back today and today plus PREGNANCY_DAYS as
     * defaults, which reopens the picker.
     */
    private void confirmPregnancyDates(Activity activity, Calendar startDate, Calendar duedate, Calendar prevStartl, Calendar prevEndl, CalendarSelectionCallback dateCallback) {
        //提示 您输入的预产期距离今天超过280天，不能输入未来的怀孕记录！
        int days = CalendarDateUtil.daysBetween(Calendar.getInstance(), startDate);
        if (days > 0) {
            ToastUtil.show(activity, "您输入的预产期距离今天超过280天，不能输入未来的怀孕记录！");
            if (dateCallback != null) {
                dateCallback.onDateSelected((Calendar) Calendar.getInstance().clone(), calculateDueDate(Calendar.getInstance()));
            }
            return;
        }
        int choice = 0;
        Logger.info(TAG, "孕期开始日为：" + startDate.getTime().toLocaleString());
        Logger.info(TAG, "上次孕期结束日为：" + prevEndl.getTime().toLocaleString());
        ConfirmDialog dialog = null;
        days = CalendarDateUtil.daysBetween(startDate, prevEndl);
        if (days >= 0) {//晚于等于---异常
            dialog = new ConfirmDialog(activity, "提示", "您输入的预产期距离上一次孕期结束不足280天，请确认后重新输入哦~");
            choice = 2;
        }
        if (dialog != null) {
            // Only the overlap check creates a dialog and it sets choice to 2, so acknowledging
            // always hands back the today-based defaults.
            final int code = choice;
            final CalendarSelectionCallback finalCallback = dateCallback;
            dialog.setOnButtonClickListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onOk() {
                    if (finalCallback != null) {
                        if (code == 1) {
                            finalCallback.onDateSelected((Calendar) Calendar.getInstance().clone(), calculateDueDate(Calendar.getInstance()));
                        }
                        if (code == 2) {
                            finalCallback.onDateSelected((Calendar) Calendar.getInstance().clone(), calculateDueDate(Calendar.getInstance()));
                        }
                    }
                }

                @Override
                public void onCancle() {
                    if (dateCallback != null) {
                        dateCallback.onFailed();
                    }
                }

            });
            // setCancelable(false) with showOkOnly leaves acknowledging as the expected exit; it
            // reopens the picker with today-based defaults.
            dialog.setCancelable(false);
            dialog.setOkText("我知道了");
            dialog.showOkOnly();
        } else {
            // With clearBeforeSave set, clearAll and a sync run before the pair is stored; the
            // same sequence precedes savePregnancy in every save path.
            if (clearBeforeSave) {
                //清空之前所有数据，并同步到远程
                CalendarController.getInstance().getPregnancyManager().clearAll();
                SyncManager.getInstance(activity.getApplicationContext()).sync();
            }
            CalendarController.getInstance().getPregnancyManager().savePregnancy(startDate, duedate);
            if (dateCallback != null) {
                dateCallback.onCompleted();
            }
        }
    }

    /**
     * This is the no-record save. It rejects a start beyond today by re-opening the picker with
     * today-based defaults; otherwise it stores startl to dueDate as one pregnancy.
     */
    private void saveDates(Activity activity, Calendar startl, Calendar dueDate, CalendarSelectionCallback dateCallback) {//--选择时间后调度
        // A daysBetween of 0 is accepted; 1 or more reopens the picker with today and today plus
        // PREGNANCY_DAYS.
        int days = CalendarDateUtil.daysBetween(Calendar.getInstance(), startl);
        if (days > 0) {
            ToastUtil.show(activity, "您输入的预产期距离今天超过280天，不能输入未来的怀孕记录！");
            if (dateCallback != null) {
                dateCallback.onDateSelected((Calendar) Calendar.getInstance().clone(), calculateDueDate(Calendar.getInstance()));
            }
        } else {
            if (clearBeforeSave) {
                //清空之前所有数据，并同步到远程
                CalendarController.getInstance().getPregnancyManager().clearAll();
                SyncManager.getInstance(activity.getApplicationContext()).sync();
            }
            CalendarController.getInstance().getPregnancyManager().savePregnancy(startl, dueDate);
            if (dateCallback != null) {
                dateCallback.onCompleted();
            }
        }
    }

    /**
     * Returns a shifted clone so the argument is left unchanged; callers pass today to build a
     * default due date or a period start to derive one.
     */
    private Calendar calculateDueDate(Calendar startDate) {
        Calendar duedate = (Calendar) startDate.clone();
        duedate.add(Calendar.DAY_OF_YEAR, PregnancyManager.PREGNANCY_DAYS);
        return duedate;
    }

    /**
     * This is the predicted-mode save, with the same rule as saveDates. A start beyond today
     * re-opens the picker; otherwise startl to dueDate is stored.
     */
    private void savePredictedDates(Activity activity, Calendar startl, Calendar dueDate, CalendarSelectionCallback dateCallback) {//--选择时间后调度
        int days = CalendarDateUtil.daysBetween(Calendar.getInstance(), startl);
        if (days > 0) {
            ToastUtil.show(activity, "您输入的预产期距离今天超过280天，不能输入未来的怀孕记录！");
            if (dateCallback != null) {
                dateCallback.onDateSelected((Calendar) Calendar.getInstance().clone(), calculateDueDate(Calendar.getInstance()));
            }
        } else {
            if (clearBeforeSave) {
                //清空之前所有数据，并同步到远程
                CalendarController.getInstance().getPregnancyManager().clearAll();
                SyncManager.getInstance(activity.getApplicationContext()).sync();
            }
            CalendarController.getInstance().getPregnancyManager().savePregnancy(startl, dueDate);
            if (dateCallback != null) {
                dateCallback.onCompleted();
            }
        }
    }

    /**
     * startl and dueDate are the computed start and the picked due date. defaultStart and
     * defaultDueDate are the defaults the picker was opened with, handed back when the user declines
     * the confirm dialog. Without any period record, all checks are skipped and the pair is saved
     * directly.
     */
    private void saveNormalDates(final Activity activity, final Calendar startl, final Calendar dueDate, final Calendar defaultStart, final Calendar defaultDueDate, final CalendarSelectionCallback dateCallback) {//--选择时间后调度
        // Checks run in order: a period start must exist, the due date must be at least 259 days
        // after it, the computed start must not be after today by daysBetween, and a start before
        // the period needs confirmation; the first failing check decides the outcome.
        if (CalendarController.getInstance().getMenstrualManager().hasPeriodRecord()) {
            //估算期
            Calendar periodEstimate = CalendarController.getInstance().getMenstrualManager().getLastPeriodStartDate();
            if (periodEstimate == null) {
                ToastUtil.show(activity, "获取经期开始日失败～");
                if (dateCallback != null) {
                    dateCallback.onFailed();
                }
                return;
            }
            // 259 days is 37 weeks of 7. For example, a due date 250 days after the last period
            // start fails here and the picker reopens on period start plus 259, the nearest due
            // date this check accepts.
            if (CalendarDateUtil.daysBetween(periodEstimate, dueDate) < 259) {//预产期其实日和末次月经开始日不足37周
                ToastUtil.show(activity, "预产期距离你的最后一次月经开始日，不足37周，请先确认末次经期数据是否正确");
                if (dateCallback != null) {
                    // The shift is applied in place to the calendar returned by
                    // getLastPeriodStartDate, and that one object is passed as both start and due
                    // default.
                    periodEstimate.add(Calendar.DAY_OF_YEAR, 259);
                    dateCallback.onDateSelected(periodEstimate, periodEstimate);
                }
                return;
            }
            Calendar cal = (Calendar) dueDate.clone();
            // This recomputes the same start as startl, taken from dueDate.
            cal.add(Calendar.DAY_OF_YEAR, -PregnancyManager.PREGNANCY_DAYS);//怀孕的开始日
            if (CalendarDateUtil.daysBetween(Calendar.getInstance(), cal) > 0) {
                ToastUtil.show(activity, "您输入的预产期距离今天超过280天，不能输入未来的怀孕记录！");
                if (dateCallback != null) {
                    dateCallback.onDateSelected((Calendar) Calendar.getInstance().clone(), calculateDueDate(Calendar.getInstance()));
                }
                return;
            }
            // A positive daysBetween from the computed start to the period start needs
            // confirmation; zero or negative falls through to the plain save below.
            int diffNum = CalendarDateUtil.daysBetween(cal, periodEstimate);
            if (diffNum > 0) {
                ConfirmDialog dialog = new ConfirmDialog(activity, "提示", "怀孕第一天在末次经期之前，你确定保存这个预产期吗？");
                dialog.setOnButtonClickListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onOk() {
                        if (clearBeforeSave) {
                            //清空之前所有数据，并同步到远程
                            CalendarController.getInstance().getPregnancyManager().clearAll();
                            SyncManager.getInstance(activity.getApplicationContext()).sync();
                        }
                        CalendarController.getInstance().getPregnancyManager().savePregnancy(startl, dueDate);
                        if (dateCallback != null) {
                            dateCallback.onCompleted();
                        }
                    }

                    @Override
                    public void onCancle() {
                        if (dateCallback != null) {
                            // Declining reopens the picker on the defaults it was first opened
                            // with, rather than today-based ones.
                            dateCallback.onDateSelected(defaultStart, defaultDueDate);
                        }
                    }

                });
                dialog.setCancelable(false);
                dialog.setOkText("确定");
                dialog.setCancelText("取消");
                dialog.show();
                return;
            }
        }

        // Reached when no period record exists or the start passed every check above.
        if (clearBeforeSave) {
            //清空之前所有数据，并同步到远程
            CalendarController.getInstance().getPregnancyManager().clearAll();
            SyncManager.getInstance(activity.getApplicationContext()).sync();
        }
        CalendarController.getInstance().getPregnancyManager().savePregnancy(startl, dueDate);
        if (dateCallback != null) {
            dateCallback.onCompleted();
        }
    }

    /**
     * Asks, with the given text, whether to delete the latest pregnancy; OK runs deletePeriod,
     * while the cancel button and a dismissal both report onCancel.
     */
    public void showConfirmDialog(final Activity activity, String tips,
                                  final OperationResultListener listener) {
        ConfirmDialog dialog = new ConfirmDialog(activity, "提示", tips);
        dialog.setOnButtonClickListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onOk() {
                deletePeriod(activity, listener);
            }

            @Override
            public void onCancle() {
                if (listener != null) {
                    listener.onCancel();
                }
            }

        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        dialog.setOkText("确定");
        dialog.setCancelText("取消");
        dialog.show();
    }

    /**
     * Offers delete or complete for the latest pregnancy: the OK button deletes, the cancel button
     * opens the end-date picker, and only a dismissal without a button reports onCancel.
     */
    public void showDeleteOrCompleteDialog(final Activity activity, String tips,
                                           final OperationResultListener listener) {
        ConfirmDialog dialog = new ConfirmDialog(activity, "提示", tips);
        dialog.setOnButtonClickListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onOk() {
                deletePeriod(activity, listener);
            }

            @Override
            public void onCancle() {
                showEndDatePicker(activity, listener);
            }

        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        dialog.setOkText("删除孕期");
        dialog.setCancelText("完成孕期");
        dialog.show();
    }

    /**
     * Lets the user end the latest pregnancy on a chosen day. The picker opens on today, and the
     * chosen day is validated against today and the pregnancy start before endPregnancy is called;
     * if endPregnancy returns false the listener hears nothing.
     */
    private void showEndDatePicker(Activity activity, final OperationResultListener listener) {
        final Calendar current = CalendarController.getInstance().getPregnancyManager().getLastPregnancyStartDate();
        if (current == null) {
            ToastUtil.show(activity, "关闭失败");
            if (listener != null) {
                listener.onCancel();
            }
        } else {
            Calendar cal = Calendar.getInstance();
            int nYear = cal.get(Calendar.YEAR);
            int nMonth = cal.get(Calendar.MONTH) + 1;
            int nDay = cal.get(Calendar.DAY_OF_MONTH);

            CalendarDateDialog dialog = new CalendarDateDialog(activity, nYear, nMonth, nDay, "孕期结束日") {

                @Override
                public void onSelectedResult(boolean refreshView, int nYear, int nMonth, int nDay) {
                    if (refreshView) {
                        Calendar endDate = (Calendar) Calendar.getInstance().clone();//当前时间数据
                        endDate.set(Calendar.YEAR, nYear);
                        endDate.set(Calendar.MONTH, nMonth - 1);
                        endDate.set(Calendar.DAY_OF_MONTH, nDay);
                        Logger.info(TAG, "选择结束日为：" + endDate.getTime().toLocaleString());

                        // A failed validation has already shown its own toast, so only onCancel is
                        // sent here.
                        if (!validateEndDate(activity, current, endDate)) {
                            if (listener != null) {
                                listener.onCancel();
                            }
                        } else if (CalendarController.getInstance().getPregnancyManager().endPregnancy(current, endDate)) {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                            // The toast is shown only after endPregnancy succeeds and the listener
                            // has been told.
                            ToastUtil.show(activity, "孕期结束后，系统会重新开启经期预测，但孕后的经期可能毫无规律，请耐心调理哦~");
                        }
                    } else {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                }

                @Override
                public void onScrollFinish(int nYear, int nMonth, int nDay) {

                }

            };
            dialog.show();
        }
    }

    /**
     * A positive daysBetween(today, pick) rejects with the future-day toast, and a negative
     * daysBetween(start, pick) rejects with the before-start toast; a value of 0 passes both
     * checks.
     */
    private boolean validateEndDate(Activity activity, Calendar lastDate, Calendar newSelected) {
        if (CalendarDateUtil.daysBetween(Calendar.getInstance(), newSelected) > 0) {
            ToastUtil.show(activity, " 不能选择未来的日子哦~");
            return false;
        } else if (CalendarDateUtil.daysBetween(lastDate, newSelected) < 0) {
            ToastUtil.show(activity, " 孕期结束日只能在怀孕开始日之后哦~");
            return false;
        }
        return true;
    }

    /**
     * Deletes the pregnancy found by the latest recorded start date. A missing start or a false
     * result from deletePregnancy ends in onCancel, and only a successful delete reports
     * onDeleted; unlike the delete in resolveOperationType, it does not raise the mode-changed
     * flag.
     */
    private void deletePeriod(Activity activity, OperationResultListener listener) {
        Calendar startDate = CalendarController.getInstance().getPregnancyManager().getLastPregnancyStartDate();
        if (startDate == null) {
            ToastUtil.show(activity, "删除失败");
            if (listener != null) {
                listener.onCancel();
            }
        } else {
            if (CalendarController.getInstance().getPregnancyManager().deletePregnancy(startDate)) {
                ToastUtil.show(activity, "删除成功");
                if (listener != null) {
                    listener.onDeleted();
                }
            } else if (listener != null) {
                listener.onCancel();
            }
        }
    }

    /**
     * 从现有记录的开始日期或预产期来计算可编辑的选择时间范围
     */

    public void startEditOperation(final Activity activity, final TextView dateView, final ModeActionCallback callback) {
        this.activity = activity;
        try {
            // Resolves the mode like startOperation, but the picker's defaults come from the due
            // date already shown in dateView. A retry after deletion continues through
            // startOperation, not this method, so the repeated flow is a new-entry flow.
            boolean ret = resolveOperationType(new ModeActionCallback() {
                @Override
                public void onProceed() {
                    if (callback != null) {
                        callback.onProceed();
                    }
                }

                @Override
                public void onIgnore() {
                    if (callback != null) {
                        callback.onIgnore();
                    }
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }


                @Override
                public void onRetry() {
                    if (callback != null) {
                        callback.onRetry();
                    }
                    startOperation(activity, dateView, callback);//回调里面再来一次，获取类型
                }
            });
            if (!ret) {//不需要默认选择期产期
                return;
            }
            // The view is stored only after the mode resolves, unlike startOperation;
            // showDatePicker falls back to it when no due date is passed.
            this.dateTextView = dateView;
            String dateStr = dateView.getText().toString();
            // An empty view ends the edit silently, without any callback.
            if (TextUtils.isEmpty(dateStr)) {
                return;
            }
            // The text must match dateFormat; a parse failure or a null dateView lands in the
            // catch below and is only printed, with no callback.
            Date date = dateFormat.parse(dateStr);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            Calendar lastestCalendar = CalendarController.getInstance().getPregnancyManager().getPregnancyStartDate(cal);
            // The start looked up for this due date serves as both the current and previous start,
            // and cal as both the due date and previous end, so the picker opens on the existing
            // due date.
            dispatchOperation(activity, operationType, lastestCalendar, cal, lastestCalendar, cal, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives the picked date when the user confirms it as the baby's birthday; in that case the
     * picker's date callback is not called.
     */
    public interface BirthdayListener {
        void onBirthdaySelected(Calendar birthday);
    }

    public interface SimpleActionCallback {
        void onStart();

        void onStop();

        void onError();
    }

    /**
     * Outcome of an entry flow: onProceed after a record is stored, onIgnore when the picked date
     * is skipped, onCancel on failures and dismissals, and onRetry after the blocking record is
     * deleted, just before the flow restarts.
     */
    public interface ModeActionCallback {
        void onProceed();

        void onIgnore();

        void onCancel();

        void onRetry();
    }

    /**
     * Outcome of the delete and complete dialogs: onSuccess after endPregnancy succeeds, onDeleted
     * after a successful delete, onCancel for dismissals, refused end dates and failed lookups or
     * deletes.
     */
    public interface OperationResultListener {
        void onSuccess();

        void onDeleted();

        void onCancel();
    }


    /**
     * Links the picker to dispatchOperation: onDateSelected means reopen the picker with these
     * defaults, onSkipped and onFailed end the flow as ignore or cancel, and onCompleted means a
     * pregnancy was stored.
     */
    public interface CalendarSelectionCallback {
        void onDateSelected(Calendar start, Calendar end);

        void onSkipped();

        void onFailed();

        void onCompleted();
    }
}
