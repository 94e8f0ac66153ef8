/*
 * Declares, under the ProtocolShadow key CalendarRouterMain, every call the app makes into the
 * calendar module. The app holds only this interface; the working code sits behind the key in the
 * calendar module. Methods fall into start-up hooks, identity-mode getters and setters, pregnancy
 * and period queries, preference access by key, date dialogs that report through a Callback,
 * time-format conversion, and sync control.
 */
package com.velnenex.menstrualcycle.protocol;

import android.content.Context;

import com.meiyou.framework.summer.ProtocolShadow;

import dagger.ObjectGraph;

/**
 * The app's view of the calendar module ("CalendarRouterMain", implemented by the calendar's
 * CalendarRouterMainImpl).
 */
@ProtocolShadow("CalendarRouterMain")
public interface CalendarRouterMainStub {
    /**
     * The calls through initCalendarListener are start-up hooks that take no arguments, except the
     * object-graph one, which passes a Context and a Dagger ObjectGraph.
     */
    void panelManagerlInit();

    void initCalendarJsManager();

    void intCalendarJumpDispatcherRegisterEventListener();

    void initCalendarAppByObjectGraph(Context context, ObjectGraph graph);

    void initCalendarListener();

    /**
     * Paired with stopAutoSync further down.
     */
    void startAutoSync();

    String getPregnantTakePhotoActivityClassName();

    /**
     * Reads and writes one int; the four getIdentifyModelValue_ methods below return the constants
     * it is compared against.
     */
    int getIdentifyModelValue();

    void setIdentifyModelValue(int value);

    long getLastPeroidStartTime();

    void switchAccount();

    // The rest of the calendar bridge (one interface for the app and CalendarRouterMainImpl).
    void fixApplicationMode();

    int getCurrentPregnancyStatus();

    java.util.Calendar getPregnancyStartTime();

    int getMenstrualCicle(boolean realTime);

    boolean isPregnancyprepareMode(int mode);

    /**
     * Get and save of a string under a key, each taking a Context.
     */
    String invokePreUtilsGetString(String key, Context context);

    void invokePreUtilsSaveString(String key, String value, Context context);

    int getIdentifyModelValue_NORMAL();

    int getIdentifyModelValue_PREGNANCY_PREPARE();

    int getIdentifyModelValue_PREGNANCY_BABY();

    int getIdentifyModelValue_MOTHIER();

    void initOnceTimeAfterInstall(Context context);

    void addMenstrual(java.util.Calendar yiChanCalendar, java.util.Calendar huaiYunCalendar);

    boolean todayIsBetweenCurrentMenstrual(java.util.Calendar cal);

    void setIsEndSet(boolean b);

    void openPregnancy(java.util.Calendar yuChanCalendar, java.util.Calendar huaiYunCalendar);

    /**
     * Overloaded with the nine-int showDateDialog further down; both take an Activity and report
     * the choice through a Callback.
     */
    void showDateDialog(android.app.Activity activity, int year, int month, int day, int titleId, boolean b,
                        com.meiyou.framework.summer.Callback callback);

    void showHomeDateDialogStateNorMal(android.app.Activity activity, String title, java.util.Calendar startCalendar,
                                       java.util.Calendar endCalendar, java.util.Calendar calendar,
                                       com.meiyou.framework.summer.Callback callback);

    /**
     * Converts between a formatted text and a long time using the same format string in both
     * directions.
     */
    long convertFormatToLong(String text, String format);

    String convertLongToFormat(long time, String format);

    boolean isChangeRecord();

    boolean hasMenstrualAfterPregnancyEnd();

    void handleCheckUnPullPregnantPhoto(Context context);

    String getIndentifyString();

    boolean isInPregnancyBabyMode();

    boolean shouldShowModeSwitchDialog();

    void setShowModeSwitchDialog(boolean b);

    void clear();

    boolean isRecordEmpty(java.util.Calendar c);

    void deletePailuanPaperData(Object object, int ovulationPaperType);

    boolean hasMenstrual();

    void destroy(Context context);

    void putFailIsUserDisus(Context context);

    void stopAutoSync();

    void save(Context context);

    /**
     * Takes a Calendar and returns a Calendar.
     */
    java.util.Calendar setToZeroClock(java.util.Calendar startLimit);

    void checkTimerIsRun(android.app.Activity activity, boolean b);

    void handleUpdatePregnancyEndTime(Context context);

    void attchActivity(android.app.Activity activity);

    void saveYimaScoreShowFlag();

    String getHomeTools(int toolsVersion);

    void showDateDialog(android.app.Activity activity, int hasReport, int id, int pos, int length, boolean formState,
                        int i, int length1, int startOval, com.meiyou.framework.summer.Callback callback);

    String getPregnancyYuchanTimeString();

    String getSyncTimestamp(Context context);

    void saveMenstrualRecordDataCount();

    void modeChangeBi(Context context);

    void onSyncSuccess();
}
