/*
 * Lazily builds one process-wide controller from the calendar module's context and wires the
 * managers in dependency order. Settings and pregnancies come first, then menstruation and cycle
 * on top of them, then identity, mode and baby. Several getters return the same manager under
 * different names. Every data notification clears the month page cache before the listeners run,
 * and listeners are called on a copy of the list. Mode and pregnancy helpers keep the identity
 * value consistent with whether a pregnancy is running.
 */
package com.velnenex.calendar.controller;

import android.content.Context;

import com.velnenex.calendar.app.AppInjector;
import com.velnenex.calendar.listener.CalendarListener;
import com.velnenex.calendar.mananger.BabyManager;
import com.velnenex.calendar.mananger.CalendarSettings;
import com.velnenex.calendar.mananger.CycleManager;
import com.velnenex.calendar.mananger.CycleMode;
import com.velnenex.calendar.mananger.DateManager;
import com.velnenex.calendar.mananger.MenstrualManager;
import com.velnenex.calendar.mananger.PregnancyManager;
import com.velnenex.calendar.model.CalendarModel;
import com.velnenex.calendar.util.CalendarDateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Entry to the calendar engine: the user's settings, periods, cycle, pregnancies, records and
 * mode, and the listeners told when the calendar data changes.
 */
public class CalendarController {

    /** Told when the calendar data or mode changes. */
    public interface OnCalendarChangeListener {
        void onCalenderModeChange(boolean bWeekSundayMode);

        void onDateChanged();

        void onPregnancyModeChanged(int mode);

        void onNormalCalendarChange(boolean bPreparationMode);
    }

    /**
     * Made on the first getInstance call and never replaced, so it keeps the context that
     * AppInjector returned at that moment.
     */
    private static CalendarController instance;

    private final Context context;
    private final CalendarSettings settings;
    private final PregnancyManager pregnancyManager;
    private final MenstrualManager menstrualManager;
    private final CycleManager cycleManager;
    private final IdentifyController identifyController;
    private final CycleMode cycleMode;
    private final DateManager dateManager = new DateManager();
    private final BabyManager babyManager;
    private final List<OnCalendarChangeListener> listeners = new ArrayList<OnCalendarChangeListener>();
    /**
     * Set by setModeChanged and read by isModeChanged; only a call with false resets it.
     */
    private boolean modeChanged;
    private boolean syncSuccess;

    /**
     * Each manager is given the ones built before it, so these lines must keep their order.
     */
    private CalendarController(Context context) {
        this.context = context;
        settings = new CalendarSettings(context);
        pregnancyManager = new PregnancyManager(context);
        menstrualManager = new MenstrualManager(context, settings, pregnancyManager);
        cycleManager = new CycleManager(menstrualManager, settings, pregnancyManager);
        identifyController = new IdentifyController(settings);
        cycleMode = new CycleMode(identifyController, pregnancyManager, settings);
        babyManager = new BabyManager(pregnancyManager);
    }

    public static synchronized CalendarController getInstance() {
        if (instance == null) {
            instance = new CalendarController(AppInjector.getContext());
        }
        return instance;
    }

    public CalendarSettings getSettings() {
        return settings;
    }

    public PregnancyManager getPregnancyManager() {
        return pregnancyManager;
    }

    /** The app's pregnancy calls go to the pregnancy manager. */
    public PregnancyManager getPregnancyController() {
        return pregnancyManager;
    }

    public PregnancyManager getCalendarLogic() {
        return pregnancyManager;
    }

    public MenstrualManager getMenstrualManager() {
        return menstrualManager;
    }

    public MenstrualManager getMenstrualController() {
        return menstrualManager;
    }

    public CycleManager getCycleManager() {
        return cycleManager;
    }

    public CycleManager getCycleModel() {
        return cycleManager;
    }

    public CycleMode getCycleMode() {
        return cycleMode;
    }

    public CycleMode getModeManager() {
        return cycleMode;
    }

    public CycleMode getModeController() {
        return cycleMode;
    }

    /**
     * The context parameter is ignored.
     */
    public CycleMode getIdentifyModel(Context context) {
        return cycleMode;
    }

    public IdentifyController getIdentifyController() {
        return identifyController;
    }

    public RecordController getRecordController() {
        return RecordController.getInstance();
    }

    public RecordController getRecordManager() {
        return RecordController.getInstance();
    }

    public DateManager getDateManager() {
        return dateManager;
    }

    public BabyManager getBabyManager() {
        return babyManager;
    }

    public BabyManager getChildManager() {
        return babyManager;
    }

    /** The day's model in a month page's list, or null. */
    public CalendarModel findModel(Calendar day, List<CalendarModel> list) {
        if (day == null || list == null) {
            return null;
        }
        for (CalendarModel model : list) {
            // Models are matched by day through isSameDay rather than by object, so the first
            // model with the same date wins; null entries are skipped.
            if (model != null && CalendarDateUtil.isSameDay(model.calendar, day)) {
                return model;
            }
        }
        return null;
    }

    public synchronized void addListener(OnCalendarChangeListener listener) {
        // Null and duplicate listeners are ignored, so a listener added twice is still called once
        // per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(OnCalendarChangeListener listener) {
        listeners.remove(listener);
    }

    private synchronized List<OnCalendarChangeListener> copyListeners() {
        // Listeners are called on this snapshot, so one that adds or removes itself inside a
        // callback does not change the list being looped over.
        return new ArrayList<OnCalendarChangeListener>(listeners);
    }

    /** The app's own listener, kept like the screens' ones. */
    public void initCalendarListener(Context context, CalendarListener listener) {
        // The context is not used; CalendarListener must be an OnCalendarChangeListener for this
        // call to compile.
        addListener(listener);
    }

    /**
     * The calendar data changed: the month pages are rebuilt and the listeners told. With
     * reloadAll, the stored data is read again first.
     */
    public void notifyDataChanged(boolean reloadAll) {
        if (reloadAll) {
            menstrualManager.reload();
            pregnancyManager.reload();
        }
        // The cache is cleared before the listeners run, so any page they redraw is rebuilt from
        // current data instead of old models.
        CalendarCacheController.getInstance().getCache().clear();
        for (OnCalendarChangeListener l : copyListeners()) {
            l.onDateChanged();
        }
    }

    /** The settings or the identity mode changed: the listeners redraw the calendar. */
    public void notifySettingsChanged() {
        for (OnCalendarChangeListener l : copyListeners()) {
            // Each listener gets true only while the identity is PREGNANCY_PREPARE.
            l.onNormalCalendarChange(identifyController.getIdentifyModelValue() == IdentifyController.PREGNANCY_PREPARE);
        }
    }

    public void notifyChanged(boolean reloadAll) {
        notifyDataChanged(reloadAll);
    }

    public void refresh(boolean reloadAll) {
        notifyDataChanged(reloadAll);
    }

    /** After a user change: every store is opened again for the signed-in user. */
    public void reloadData() {
        // The record stores are reopened first; notifyDataChanged(true) then reloads the other
        // managers and clears the pages.
        RecordController.getInstance().reload();
        notifyDataChanged(true);
    }

    public void switchAccount() {
        reloadData();
    }

    /** Clears the current user's calendar data. */
    public void clear() {
        // Each store is wiped, then read again through reloadAll, before the listeners redraw.
        menstrualManager.clearAll();
        pregnancyManager.clearAll();
        RecordController.getInstance().clearAll();
        notifyDataChanged(true);
    }

    public void setModeChanged(boolean changed) {
        modeChanged = changed;
        // A false value only stores the flag; a true value also tells the listeners cycleMode's
        // mode and rebuilds the pages without reloading the data.
        if (changed) {
            for (OnCalendarChangeListener l : copyListeners()) {
                l.onPregnancyModeChanged(cycleMode.getMode());
            }
            notifyDataChanged(false);
        }
    }

    public boolean isModeChanged() {
        return modeChanged;
    }

    /** Keeps the identity in step with the data: a running pregnancy means the pregnant mode. */
    public void fixApplicationMode() {
        int value = identifyController.getIdentifyModelValue();
        // Example: pregnant with identity NORMAL becomes PREGNANCY_BABY; not pregnant with
        // PREGNANCY_BABY becomes MOTHER if a baby birthday is stored, otherwise NORMAL; all other
        // combinations are left alone.
        if (pregnancyManager.isPregnant() && value != IdentifyController.PREGNANCY_BABY) {
            identifyController.setIdentifyModelValue(IdentifyController.PREGNANCY_BABY);
        } else if (!pregnancyManager.isPregnant() && value == IdentifyController.PREGNANCY_BABY) {
            identifyController.setIdentifyModelValue(babyManager.getBirthday() != null
                    ? IdentifyController.MOTHER : IdentifyController.NORMAL);
        }
    }

    /** A pregnancy past its due date without an end is ended on the due date. */
    public void handleUpdatePregnancyEndTime(Context context) {
        Calendar start = pregnancyManager.getLastPregnancyStartDate();
        if (start == null) {
            return;
        }
        Calendar end = pregnancyManager.getPregnancyEndDate(start);
        // The last pregnancy is ended only when an end date can be computed, isPregnant is false,
        // a due date exists and today is more than zero days after that end; after that the mode
        // is fixed and the pages are rebuilt.
        if (end != null && !pregnancyManager.isPregnant() && pregnancyManager.getDueDate() != null
                && CalendarDateUtil.daysBetween(end, Calendar.getInstance()) > 0) {
            pregnancyManager.endPregnancy(start, end);
            fixApplicationMode();
            notifyDataChanged(false);
        }
    }

    public void setSyncSuccess(boolean success) {
        syncSuccess = success;
    }

    public boolean isSyncSuccess() {
        return syncSuccess;
    }

    /** Tools shown on the home page for the identity ("a,b,c" names). */
    public String getHomeTools(int toolsVersion) {
        // The argument is not used: the tool list depends only on the current mode, and any mode
        // not named here falls back to the period tools.
        switch (cycleMode.getMode()) {
            case IdentifyController.PREGNANCY_BABY:
                return "pregnancy_calendar,chouchou,love";
            case IdentifyController.PREGNANCY_PREPARE:
                return "ovulation,love,temperature";
            case IdentifyController.MOTHER:
                return "chouchou,lactation,milestone";
            default:
                return "period,love,symptom";
        }
    }

    /**
     * Package-private, so only classes in this package can reach the stored context.
     */
    Context getContext() {
        return context;
    }
}
