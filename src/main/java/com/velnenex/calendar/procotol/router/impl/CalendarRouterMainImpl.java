/*
 * Serves the calendar module's side of the "CalendarRouterMain" protocol by implementing
 * CalendarRouterMainStub. Nearly every method forwards one call to a module singleton:
 * CalendarController with its menstrual, pregnancy, identify and record controllers,
 * CalendarJsManager, SyncManager or CalendarSyncManager. When the caller gives no Context, the
 * method reads one from AppInjector. A few methods hold their own logic: the cycle-length fallback
 * chain in getMenstrualCicleImpl, the fixed identify-mode numbers, the date dialogs that pass
 * selections to a framework Callback, and clearing ovulation test paper data from a day's record.
 */
package com.velnenex.calendar.procotol.router.impl;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.meiyou.framework.summer.Callback;
import com.meiyou.framework.summer.Protocol;
import com.meiyou.framework.summer.ProtocolInterpreter;
import com.velnenex.calendar.R;
import com.velnenex.calendar.app.AppInjector;
import com.velnenex.calendar.dialog.CalendarDateDialog;
import com.velnenex.calendar.dialog.CalendarDateSelectorBuilder;
import com.velnenex.calendar.dialog.CalendarSelectDialog.OnCalendarSelectListener;
import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.controller.ModeChangeController;
import com.velnenex.calendar.db.trace.TraceDataControl;
import com.velnenex.calendar.listener.CalendarListener;
import com.velnenex.calendar.statistics.MenstrualRecordCounter;
import com.velnenex.calendar.mananger.js.CalendarJsManager;
import com.velnenex.calendar.mananger.js.JsCalendarState;
import com.velnenex.calendar.model.CalendarRecordModel;
import com.velnenex.calendar.model.MenstrualModel;
import com.velnenex.menstrualcycle.protocol.CalendarRouterMainStub;
import com.velnenex.calendar.procotol.router.stub.SyRouterToCalendarStub;
import com.velnenex.calendar.sync.CalendarSyncManager;
import com.velnenex.calendar.sync.SyncManager;
import com.velnenex.calendar.util.CalendarDateUtil;
import com.velnenex.calendar.util.DateFormatter;
import com.velnenex.calendar.util.JumpDispatcher;
import com.velnenex.calendar.util.OnJumpListener;
import com.velnenex.calendar.util.PreUtils;
import com.velnenex.calendar.util.panel.PanelManager;
import com.velnenex.sdk.core.Logger;

import dagger.ObjectGraph;

import java.util.Calendar;

@Protocol("CalendarRouterMain")
public class CalendarRouterMainImpl implements CalendarRouterMainStub {
    private static final String TAG = "CalendarRouterMainImpl";

    @Override
    public void initCalendarJsManager() {
        CalendarJsManager.getInstance(AppInjector.getContext()).init();
    }

    @Override
    public void fixApplicationMode() {
        CalendarController.getInstance().fixApplicationMode();
    }

    @Override
    public int getIdentifyModelValue() {
        return CalendarController.getInstance().getIdentifyModel(AppInjector.getContext()).getValue();
    }

    @Override
    public int getCurrentPregnancyStatus() {
        return CalendarController.getInstance().getPregnancyController().getCurrentPregnancyStatus();
    }

    @Override
    public Calendar getPregnancyStartTime() {
        return CalendarController.getInstance().getPregnancyController().getPregnancyStartTime();
    }

    @Override
    public int getMenstrualCicle(boolean realTime) {
        // Public entry that defers to the static getMenstrualCicleImpl, which other code can also
        // call without an instance.
        return getMenstrualCicleImpl(realTime);
    }

    @Override
    public void switchAccount() {
        CalendarController.getInstance().switchAccount();
    }

    /**
     * Picks the cycle length in this order. First the live state's cycle, when realTime is set
     * and the state is valid. Then the JS average. Last, the value from SyRouterToCalendarStub.
     */
    public static int getMenstrualCicleImpl(boolean realTime) {
        // A cycle of 0 means no value found yet. When the JS manager is not ready, the whole block
        // is skipped and the stub fallback below supplies the value.
        CalendarJsManager calendarJsManager = CalendarJsManager.getInstance(AppInjector.getContext());
        int cycle = 0;
        if (calendarJsManager.isReady()) {
            JsCalendarState calendarState = calendarJsManager.getCalendarState();
            // With realTime, the live JsCalendarState is used only when it is non-null and valid.
            // Otherwise, and whenever realTime is false, the average cycle is tried.
            if (realTime && calendarState != null && calendarState.isValid()) {
                cycle = calendarState.getCycle();
            } else {
                cycle = calendarJsManager.getAverageCycle();
                // A zero or negative JS average falls through to SyRouterToCalendarStub instead.
                if (cycle <= 0) {
                    cycle = ProtocolInterpreter.getDefault().create(SyRouterToCalendarStub.class).getMenstrualCircle();// 获取平均周期
                }
            }
        }
        // Only exactly 0 reaches this second fallback, e.g. a live state whose cycle is 0; a
        // nonzero live cycle, negative included, is returned as is.
        if (cycle == 0) {
            cycle = ProtocolInterpreter.getDefault().create(SyRouterToCalendarStub.class).getMenstrualCircle();// 获取平均周期
        }
        Logger.log(TAG, "获取平均周期为:" + cycle);
        return cycle;
    }

    @Override
    public void initCalendarListener() {
        // Hands a new CalendarListener, together with the application Context from AppInjector, to
        // CalendarController.
        CalendarController.getInstance().initCalendarListener(AppInjector.getContext(), new CalendarListener());
    }


    @Override
    public void intCalendarJumpDispatcherRegisterEventListener() {
        JumpDispatcher.getInstance().register(new OnJumpListener() {
            @Override
            public void jumpToModeActivity(Context context) {
                // The Context passed to the jump is not used; the request always goes to
                // SyRouterToCalendarStub with argument 1.
                ProtocolInterpreter.getDefault().create(SyRouterToCalendarStub.class).enterActivityModeChangeActivity(1);
            }

        });
    }
    @Override
    public void initCalendarAppByObjectGraph(Context context, ObjectGraph graph) {
        // Builds a new AppInjector on every call and passes it the context and the Dagger graph.
        new AppInjector().init(context,graph);
    }

    @Override
    public String getPregnantTakePhotoActivityClassName() {
        return "";
    }

    @Override
    public boolean isPregnancyprepareMode(int mode) {
        // 2 is the number getIdentifyModelValue_PREGNANCY_PREPARE returns, so the two must change
        // together.
        if (mode == 2) {
            return true;
        }
        return false;
    }

    @Override
    public long getLastPeroidStartTime() {
        return CalendarController.getInstance().getMenstrualController().getLastPeroidStartTime();
    }

    @Override
    public String invokePreUtilsGetString(String key, Context context) {
        // Returns the stored text as is, so values saved by invokePreUtilsSaveString come back in
        // their JSON form.
        return PreUtils.getString(key, context);
    }

    @Override
    public void invokePreUtilsSaveString(String key, String value, Context context) {
        // Stores the Gson JSON form of value, so "abc" is saved as "\"abc\"" with quotes, and null
        // is saved as the text "null".
        PreUtils.saveString(key, new Gson().toJson(value), context);
    }


    @Override
    public void setIdentifyModelValue(int value) {
        CalendarController.getInstance().getIdentifyController().setIdentifyModelValue(value);
    }

    @Override
    public int getIdentifyModelValue_NORMAL() {
        // Fixed identify-mode numbers: normal 0, pregnancy baby 1, pregnancy prepare 2, mother 3;
        // isPregnancyprepareMode relies on 2.
        return 0;
    }

    @Override
    public int getIdentifyModelValue_PREGNANCY_PREPARE() {
        return 2;
    }

    @Override
    public int getIdentifyModelValue_PREGNANCY_BABY() {
        return 1;
    }

    @Override
    public int getIdentifyModelValue_MOTHIER() {
        return 3;
    }

    @Override
    public void initOnceTimeAfterInstall(Context context) {
        SyncManager.getInstance(context).initOnceTimeAfterInstall();
    }

    @Override
    public void addMenstrual(Calendar yiChanCalendar, Calendar huaiYunCalendar) {
        CalendarController.getInstance().getMenstrualController().addMenstrual(yiChanCalendar, huaiYunCalendar);
    }

    /**
     * 当前月经是否有效
     */
    @Override
    public boolean todayIsBetweenCurrentMenstrual(Calendar cal) {
        // The model is looked up for cal, but the range test below uses the current moment, not
        // cal.
        MenstrualModel currentMenstrualModel = CalendarController.getInstance().getMenstrualController().getMenstrualModel(cal);
        return CalendarDateUtil.isBetween(currentMenstrualModel.getStartCalendar(), currentMenstrualModel.getEndCalendar(),Calendar.getInstance());
    }

    @Override
    public void setIsEndSet(boolean isEndSet) {
        CalendarController.getInstance().getMenstrualController().setIsEndSet(isEndSet);
    }

    @Override
    public void openPregnancy(Calendar yuChanCalendar, Calendar huaiYunCalendar) {
        CalendarController.getInstance().getPregnancyController().openPregnancy(yuChanCalendar, huaiYunCalendar);
    }

    @Override
    public void showDateDialog(Activity activity, int year, int month, int day, int titleId, boolean b, final Callback callback) {
        // Builds the initially selected day. month arrives 1-based while Calendar.MONTH is
        // 0-based, so month 3 becomes 2, which is March. A lenient Calendar rolls an out-of-range
        // day over, e.g. day 31 with month 2 lands in March.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, day);

        // These three literals fix the earliest selectable day; the latest is the current moment,
        // passed as the last constructor argument.
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(Calendar.YEAR, 2015);
        endCalendar.set(Calendar.MONTH, 0);
        endCalendar.set(Calendar.DATE, 1);
        // titleId is a string resource id resolved through the activity. The dialog's result goes
        // to callback as success plus the picked year, month and day, and scroll events are
        // ignored.
        CalendarDateDialog calendarDialog = new CalendarDateDialog(activity, calendar, activity.getResources().getString(titleId), endCalendar, Calendar.getInstance()) {
            @Override
            public void onSelectedResult(boolean success, int year, int month, int day) {
                callback.call(success, year, month, day);
            }

            @Override
            public void onScrollFinish(int year, int month, int day) {
            }
        };
        // 小屏手机统一显示小字体
        if (activity.getResources().getDisplayMetrics().density <= 1.5) {
            calendarDialog.setTitleSize(activity.getResources().getDimension(R.dimen.text_size_s));
        }
        calendarDialog.setCancelable(true);
        calendarDialog.show();
    }


    @Override
    public void showHomeDateDialogStateNorMal(Activity activity, String title, Calendar startCalendar,
                                              Calendar endCalendar, Calendar calendar, final Callback callback) {
        // Mode 0 picker over the given start and end range with calendar preselected. The chosen
        // day reaches callback as success plus a Calendar, and scroll events are ignored.
        new CalendarDateSelectorBuilder()
                .setActivity(activity)
                .setTitle(title)
                .setStartCalendar(startCalendar)
                .setEndCalendar(endCalendar)
                .setSelectedCalendar(calendar)
                .setMode(0)
                .setListener(new OnCalendarSelectListener() {
                    @Override
                    public void onSelectedResult(boolean success, Calendar cal) {
                        callback.call(success, cal);
                    }

                    @Override
                    public void onScrollFinish(Calendar calendar) {
                    }
                }).build().show();
    }

    @Override
    public long convertFormatToLong(String text, String pattern) {
        return DateFormatter.parseToLong(text,pattern);
    }

    @Override
    public String convertLongToFormat(long time,String format){
        return DateFormatter.format(time,format);
    }

    @Override
    public void panelManagerlInit() {
        PanelManager.getInstance().init();
    }

    @Override
    public boolean isChangeRecord() {
        // The answer is TraceDataControl's uploading flag; no records are compared here.
        return TraceDataControl.getInstance().getUploading();
    }

    @Override
    public boolean hasMenstrualAfterPregnancyEnd() {
        return CalendarController.getInstance().getMenstrualController().hasMenstrualAfterPregnancyEnd();
    }

    @Override
    public void handleCheckUnPullPregnantPhoto(Context context) {
    }

    @Override
    public String getIndentifyString() {
        return CalendarController.getInstance().getIdentifyController().getIndentifyString();
    }


    @Override
    public boolean isInPregnancyBabyMode() {
        return CalendarController.getInstance().getIdentifyController().isInPregnancyBabyMode();
    }
    @Override
    public boolean shouldShowModeSwitchDialog() {
        return CalendarController.getInstance().getIdentifyController().shouldShowModeSwitchDialog();
    }

    @Override
    public void setShowModeSwitchDialog(boolean show) {
        CalendarController.getInstance().getIdentifyController().setShowModeSwitchDialog(show);
    }

    @Override
    public void clear() {
        CalendarController.getInstance().clear();
    }


    @Override
    public boolean isRecordEmpty(Calendar c) {
        return CalendarController.getInstance().getRecordController().isRecordEmpty(c);
    }

    @Override
    public void deletePailuanPaperData(Object object, int ovulationPaperType) {
        Calendar nowCalendar = Calendar.getInstance();
        // object must be a boxed Long of epoch milliseconds; any other type makes this unboxing
        // cast throw ClassCastException.
        nowCalendar.setTimeInMillis((long) object);
        // The record is fetched before the empty check, and empty days are left untouched.
        CalendarRecordModel recordModel = CalendarController.getInstance().getRecordController().getRecord(nowCalendar);
        if (!CalendarController.getInstance().getRecordController().isRecordEmpty(nowCalendar)) {
            // Only type 2 is handled: the paper field is reset to -1 and the record is written
            // back through updateRecord. Any other type does nothing.
            if (ovulationPaperType == 2) {// 排卵试纸
                recordModel.setmOvulationTestPaper(-1);
                CalendarController.getInstance().getRecordController().updateRecord(recordModel);
                Logger.log(TAG, "删除旧排卵试纸: " + recordModel.getmCalendar());
            }
        }
    }

    @Override
    public boolean hasMenstrual() {
        return CalendarController.getInstance().getMenstrualController().hasMenstrual();
    }

    @Override
    public void destroy(Context context) {
        // Uses the Context the caller passes, unlike the methods here that read one from
        // AppInjector.
        CalendarJsManager.getInstance(context).destroy();
    }

    @Override
    public void putFailIsUserDisus(Context context) {
        CalendarJsManager.getInstance(context).putFailIsUserDisus();
    }

    @Override
    public void stopAutoSync() {
        // Pairs with startAutoSync; both go to the same CalendarSyncManager singleton.
        CalendarSyncManager.getInstance().stopAutoSync();
    }

    @Override
    public void save(Context context) {
        SyncManager.getInstance(context).save();
    }

    @Override
    public Calendar setToZeroClock(Calendar startLimit) {
        return DateFormatter.setToZeroClock(startLimit);
    }

    @Override
    public void checkTimerIsRun(Activity context, boolean showTip) {
        com.velnenex.calendar.view.help.LactationTimerStateHelper.checkTimerIsRun(context, showTip);
    }

    @Override
    public void handleUpdatePregnancyEndTime(Context context) {
        CalendarController.getInstance().handleUpdatePregnancyEndTime(context);
    }

    @Override
    public void attchActivity(Activity activity) {
        // Looks up the singleton with the activity's application Context, then attaches the
        // activity itself.
        CalendarJsManager.getInstance(activity.getApplicationContext()).attachActivity(activity);
    }

    @Override
    public void startAutoSync() {
        CalendarSyncManager.getInstance().startAutoSync();
    }

    @Override
    public void saveYimaScoreShowFlag() {
        CalendarController.getInstance().getMenstrualController().saveYimaScoreShowFlag();
    }

    @Override
    public String getHomeTools(int toolsVersion) {
        return CalendarController.getInstance().getHomeTools(toolsVersion);
    }

    @Override
    public void showDateDialog(Activity activity, final int hasReport, final int id, int pos, int length,
                               final boolean formState, int i, int length1, int startOval, final Callback callback) {
        // All position and state arguments go straight to this CalendarDateDialog constructor, and
        // results reach callback as in the other showDateDialog overload.
        CalendarDateDialog calendarDialog = new CalendarDateDialog(activity, hasReport, id, pos, length, formState, i,
                length1, startOval) {
            @Override
            public void onSelectedResult(boolean success, int year, int month, int day) {
                callback.call(success, year, month, day);
            }

            @Override
            public void onScrollFinish(int year, int month, int day) {
            }
        };
        // 小屏手机统一显示小字体
        if (activity.getResources().getDisplayMetrics().density <= 1.5) {
            calendarDialog.setTitleSize(activity.getResources().getDimension(R.dimen.text_size_s));
        }
        calendarDialog.setCancelable(true);
        calendarDialog.show();
    }

    @Override
    public String getPregnancyYuchanTimeString() {
        return CalendarController.getInstance().getPregnancyController().getPregnancyYuchanTimeString();
    }

    @Override
    public String getSyncTimestamp(Context context) {
        return SyncManager.getInstance(context).getSyncTimestamp();
    }

    @Override
    public void saveMenstrualRecordDataCount() {
        MenstrualRecordCounter.getInstance().saveMenstrualRecordDataCount();
    }

    @Override
    public void modeChangeBi(Context context) {
        // Passes -1 as the second argument and the current identify model value as the third, read
        // with the application Context from AppInjector.
        ModeChangeController.getInstance().onModeChange(context,-1, CalendarController.getInstance().getIdentifyModel(AppInjector.getContext()).getValue());
    }


    @Override
    public void onSyncSuccess() {
        // Sets CalendarController's sync-success flag before SyncManager.onSyncSuccess runs, so
        // anything reading that flag during it sees true.
        CalendarController.getInstance().setSyncSuccess(true);
        SyncManager.getInstance(AppInjector.getContext()).onSyncSuccess();
    }
}
