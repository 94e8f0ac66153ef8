/*
 * Robolectric tests of the calendar module against real databases. Each test starts from cleared
 * singletons, a dagger ObjectGraph handed to the calendar through its router protocol, a 28-day
 * cycle and a fresh TraceDataControl. The helpers build midnight-based dates, drive the date
 * picker and dialogs, and store feeding and day records. The tests check pregnancy mode, trace
 * upload to BackendServer, the period, milestone and feeding stores, cycle analysis and
 * predictions, and the background-to-main-thread subscriptions.
 */
package com.velnenex.calendar;

import static com.velnenex.account.AccountTestSupport.findText;
import static com.velnenex.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meiyou.framework.summer.ProtocolInterpreter;
import com.velnenex.calendar.app.CalendarModule;
import com.velnenex.calendar.app.AppInjector;
import com.velnenex.calendar.db.DatabaseDao;
import com.velnenex.calendar.db.DatabaseHelper;
import com.velnenex.calendar.mananger.LactationAnalysisManager;
import com.velnenex.calendar.mananger.analysis.AnalysisDisplayHelper;
import com.velnenex.calendar.mananger.analysis.LoveManagerCalendar;
import com.velnenex.calendar.mananger.analysis.MenstrualAnalyzer;
import com.velnenex.calendar.mananger.analysis.SymptomDescRepository;
import com.velnenex.calendar.model.DysmenorrheaModel;
import com.velnenex.calendar.model.LactationModel;
import com.velnenex.calendar.model.LactationWeiyangModel;
import com.velnenex.calendar.model.LoveModel;
import com.velnenex.calendar.model.MenstrualAnalysisCalculateModel;
import com.velnenex.calendar.model.StackedColumnModel;
import com.velnenex.calendar.model.SymptomAnalysisModel;
import com.velnenex.calendar.procotol.router.stub.AccountToCalendarStub;
import com.velnenex.calendar.procotol.router.stub.RxAndroidStub;
import com.velnenex.calendar.response.DayRateEvent;
import de.greenrobot.event.EventBus;
import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.controller.ModeController;
import com.velnenex.calendar.controller.RecordController;
import com.velnenex.calendar.controller.rx.ObservableSubscriber;
import com.velnenex.calendar.controller.rx.OnNextTask;
import com.velnenex.calendar.controller.rx.SubscriptionManager;
import com.velnenex.calendar.db.MenstrualDatabase;
import com.velnenex.calendar.db.MilestoneDatabase;
import com.velnenex.calendar.db.trace.RecordModelTraceData;
import com.velnenex.calendar.db.trace.TraceDataControl;
import com.velnenex.calendar.dialog.CalendarDateDialog;
import com.velnenex.calendar.mananger.PregnancyManager;
import com.velnenex.calendar.model.CalendarRecordModel;
import com.velnenex.calendar.model.MenstrualModel;
import com.velnenex.calendar.model.MilestoneModel;
import com.velnenex.calendar.model.PregnancyModel;
import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.framework.http.api.HostConfig;
import com.velnenex.menstrualcycle.application.BeanModule;
import com.velnenex.menstrualcycle.protocol.CalendarRouterMainStub;
import com.velnenex.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import dagger.ObjectGraph;

/** The calendar engine: pregnancy mode, change traces, period and milestone databases, bridges. */
@RunWith(RobolectricTestRunner.class)
public class CalendarCoreTest {
    private Context app;

    /**
     * Singleton fields cleared before each test; unlike AccountTestSupport, a class missing here
     * throws and fails setUp.
     */
    private static final String[][] SINGLETONS = {
            {"com.velnenex.calendar.controller.CalendarController", "instance"},
            {"com.velnenex.calendar.controller.RecordController", "instance"},
            {"com.velnenex.calendar.mananger.js.CalendarJsManager", "instance"},
            {"com.velnenex.calendar.sync.SyncManager", "instance"},
            {"com.velnenex.calendar.controller.rx.SubscriptionManager", "instance"},
            {"de.greenrobot.event.EventBus", "defaultInstance"},
            {"com.velnenex.account.prefs.UserPrefs", "instance"},
            {"com.velnenex.account.prefs.AccountConfig", "instance"},
    };

    @Before
    public void setUp() throws Exception {
        for (String[] s : SINGLETONS) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        // The app hands its graph to the calendar module through the CalendarRouterMain protocol.
        ObjectGraph graph = ObjectGraph.create(new BeanModule(app), new CalendarModule(app));
        ProtocolInterpreter.getDefault().create(CalendarRouterMainStub.class).initCalendarAppByObjectGraph(app, graph);
        // A 28-day cycle drives the later date arithmetic; for example, a period starting at day
        // -10 predicts the next one at day 18.
        CalendarController.getInstance().getSettings().setCycleLength(28);
        // TraceDataControl keeps its instance in a nested SingletonHolder; swapping in a new
        // object drops traces left by earlier tests.
        Field traces = Class.forName("com.velnenex.calendar.db.trace.TraceDataControl$SingletonHolder").getDeclaredField("instance");
        traces.setAccessible(true);
        traces.set(null, new TraceDataControl());
    }

    @After
    public void tearDown() {
        // Only the upload test points HostConfig at a server; clearing it here keeps later tests
        // off a stopped server.
        HostConfig.setServer(null);
    }

    /**
     * Today at 00:00:00.000 shifted by offset days, so day(-1) is yesterday at midnight. Zeroing
     * every time field is what lets two calls with the same offset compare equal with compareTo.
     */
    private static Calendar day(int offset) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_YEAR, offset);
        return c;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the open date picker to the day and presses its OK button. */
    private static void pickDate(Calendar date) {
        // The cast fails if the last dialog shown is not the date picker.
        CalendarDateDialog picker = (CalendarDateDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // Calendar.MONTH is zero-based, which matches what DatePicker.updateDate expects.
        picker.getPicker().updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets any main-looper work queued by the click finish before the test asserts.
        idle();
    }

    /** Presses the button with that text in the latest dialog. */
    private static void press(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Searches the whole decor view, so any view carrying that exact text counts, not only
        // buttons.
        View button = findText(dialog.getWindow().getDecorView(), text);
        assertNotNull("no button " + text, button);
        button.performClick();
        idle();
    }

    /**
     * Records the name of the latest callback; the string is empty until one arrives.
     */
    private static class Recorder implements ModeController.ModeActionCallback, ModeController.OperationResultListener {
        String last = "";

        public void onProceed() { last = "proceed"; }
        public void onIgnore() { last = "ignore"; }
        public void onCancel() { last = "cancel"; }
        public void onRetry() { last = "retry"; }
        public void onSuccess() { last = "success"; }
        public void onDeleted() { last = "deleted"; }
    }

    // Enter pregnancy by due date, refusals, edit, end, delete.
    @Test
    public void pregnancyIsEnteredEditedEndedAndDeletedThroughModeController() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarController calendar = CalendarController.getInstance();
        PregnancyManager pregnancies = calendar.getPregnancyManager();
        // Last period from day -30 to -25; the due-date checks below count from its start.
        calendar.getMenstrualManager().addPeriod(day(-30), day(-25));
        Recorder callback = new Recorder();
        ModeController mode = new ModeController();

        // A due date less than 37 weeks after the last period is refused.
        mode.startOperation(activity, null, callback);
        // Due day 170 is 200 days after the period start, under 37 weeks (259 days), so it is
        // refused.
        pickDate(day(-30 + 200));
        assertEquals("预产期距离你的最后一次月经开始日，不足37周，请先确认末次经期数据是否正确", ShadowToast.getTextOfLatestToast());
        assertTrue(pregnancies.hasNoPregnancy());

        // The picker opens again: a due date whose pregnancy would start in the future is refused too.
        pickDate(day(300));
        assertEquals("您输入的预产期距离今天超过280天，不能输入未来的怀孕记录！", ShadowToast.getTextOfLatestToast());
        assertTrue(pregnancies.hasNoPregnancy());

        // Again: due date 280 days after the last period start: saved, the pregnancy starts that day.
        pickDate(day(250));
        // The third pick is accepted and reported through onProceed.
        assertEquals("proceed", callback.last);
        assertTrue(pregnancies.isPregnant());
        assertTrue(calendar.getCycleMode().isPregnancyMode());
        assertEquals(0, pregnancies.getLastPregnancyStartDate().compareTo(day(-30)));
        assertEquals(0, pregnancies.getDueDate().compareTo(day(250)));

        // Edit: the date text holds the due date; a new due date replaces the running pregnancy.
        TextView dateView = new TextView(activity);
        // The format yyyy-M-d writes month and day without zero padding.
        dateView.setText(new java.text.SimpleDateFormat("yyyy-M-d").format(day(250).getTime()));
        mode.startEditOperation(activity, dateView, callback);
        pickDate(day(260));
        assertEquals(1, pregnancies.getPregnancyList().size());
        assertEquals(0, pregnancies.getDueDate().compareTo(day(260)));
        // The start moves with the due date: 260 - 280 gives day -20, and the list still holds one
        // pregnancy.
        assertEquals(0, pregnancies.getLastPregnancyStartDate().compareTo(day(-20)));

        // End: an end day in the future is refused, today ends it.
        mode.showDeleteOrCompleteDialog(activity, "孕期", callback);
        press("完成孕期");
        pickDate(day(3));
        // A future end day gives this toast and onCancel, and the pregnancy keeps running.
        assertEquals(" 不能选择未来的日子哦~", ShadowToast.getTextOfLatestToast());
        assertEquals("cancel", callback.last);
        mode.showDeleteOrCompleteDialog(activity, "孕期", callback);
        press("完成孕期");
        pickDate(day(0));
        assertEquals("success", callback.last);
        assertFalse(pregnancies.isPregnant());
        // Ending the pregnancy on day 0 records that day as the baby's birthday.
        assertEquals(0, calendar.getBabyManager().getBirthday().compareTo(day(0)));

        // Delete the latest pregnancy.
        mode.showConfirmDialog(activity, "删除孕期?", callback);
        // Confirming deletes the latest pregnancy and reports onDeleted.
        press("确定");
        assertEquals("deleted", callback.last);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pregnancies.hasNoPregnancy());
    }

    // Day-record changes become traces and go to /v2/diary_incr_post.
    @Test
    public void dayRecordChangesAreTracedAndUploaded() throws Exception {
        // This test starts its own BackendServer and stops it in finally, even when an assertion
        // fails.
        BackendServer server = BackendServer.start();
        try {
            HostConfig.setServer(server.baseUrl());
            int uid = server.addUser("13800000033", "pw123456", "n");
            // Saving the uid and token signs the user in, so uploads are filed under this phone.
            UserPrefs.getInstance(app).saveUser(uid, server.tokenFor(uid));
            RecordController records = CalendarController.getInstance().getRecordController();
            CalendarRecordModel record = records.getRecord(day(-1));
            // Mood 2 is uploaded as feeling 3 with pre_value 0, while the local record keeps 2.
            record.setmMood(2);
            record.setmSport(true);
            records.updateRecord(record);
            // Ending a period is traced as well.
            CalendarController.getInstance().getMenstrualManager().addPeriod(day(-6), null);
            CalendarController.getInstance().getMenstrualManager().updatePeriodEnd(day(-6), day(-2));

            // The checks that follow show the upload is complete when this call returns.
            TraceDataControl.getInstance().uploadTraces();

            List<JsonObject> traces = server.traces("13800000033");
            // Three traces in all; only the feeling and period-finished entries are checked by
            // key.
            assertEquals(3, traces.size());
            JsonObject feeling = null;
            JsonObject finished = null;
            for (JsonObject t : traces) {
                String key = t.get("key").getAsString();
                // Each key keeps its last match; a key missing from the upload leaves null and
                // fails below.
                feeling = key.equals("feeling") ? t : feeling;
                finished = key.equals("is_menstruation_finished") ? t : finished;
            }
            assertEquals("true", finished.get("value").getAsString());
            // The finish trace is dated by the period's start day -6, not by its end day -2.
            assertEquals(new java.text.SimpleDateFormat("yyyyMMdd").format(day(-6).getTime()), finished.get("date").getAsString());
            assertEquals("3", feeling.get("value").getAsString());
            assertEquals("0", feeling.get("pre_value").getAsString());
            assertEquals(new java.text.SimpleDateFormat("yyyyMMdd").format(day(-1).getTime()), feeling.get("date").getAsString());
            // After the upload the uploading flag is off, and the router no longer reports a
            // changed record.
            assertFalse(TraceDataControl.getInstance().getUploading());
            assertFalse(ProtocolInterpreter.getDefault().create(CalendarRouterMainStub.class).isChangeRecord());
            assertEquals(2, records.getRecord(day(-1)).getmMood());

            // Sent traces are not sent again.
            TraceDataControl.getInstance().uploadTraces();
            assertEquals(3, server.traces("13800000033").size());
        } finally {
            server.stop();
        }
    }

    // A submitted switch leaf can still be read back.
    @Test
    public void submittedSwitchValueIsKept() {
        // A trace record built with true. Its pregnancy switch, set to 1 for yesterday, is read
        // back under key switch by its yyyyMMdd date.
        RecordModelTraceData record = new RecordModelTraceData(true);
        record.setmCalendar(day(-1));
        record.setTracePregnancy(1);
        TraceDataControl.getInstance().submitComponent(record.getTraceDataModel());
        String date = new java.text.SimpleDateFormat("yyyyMMdd").format(day(-1).getTime());
        assertEquals("1", TraceDataControl.getInstance().getSwitchValue("switch", date));
    }

    // The period database.
    @Test
    public void menstrualDatabaseStoresUpdatesAndDeletesPeriods() throws Exception {
        final MenstrualDatabase db = new MenstrualDatabase(app);
        assertTrue(db.isEmpty());
        // Three rows: an open period at -40, a closed one from -12 to -8, and an open one at -3.
        db.insertMenstrual(new MenstrualModel(day(-40), null));
        db.insertMenstrual(new MenstrualModel(day(-12), day(-8)));
        db.insertMenstrual(new MenstrualModel(day(-3), null));
        db.updateMenstrualStart(day(-2), null); // only the running period moves
        db.updateMenstrualEnd(day(-40), day(-35));
        db.insertMenstrual(new MenstrualModel(day(3), null)); // future starts are not read back

        // Read back newest first: -2 (moved from -3), then -12, then -40 with end -35; the day-3
        // row is left out.
        List<MenstrualModel> list = db.getMenstruals();
        assertEquals(3, list.size());
        assertEquals(0, list.get(0).getStartCalendar().compareTo(day(-2)));
        assertEquals(0, list.get(1).getStartCalendar().compareTo(day(-12)));
        assertEquals(0, list.get(2).getEndCalendar().compareTo(day(-35)));

        // Each delete of an existing start returns true.
        assertTrue(db.deleteMenstrual(day(-2)));
        assertTrue(db.deleteMenstrual(day(-12)));
        // The delete lock is released: a delete from another thread does not block.
        Thread other = new Thread(new Runnable() {
            public void run() {
                db.deleteMenstrual(day(-40));
            }
        });
        other.start();
        // join waits up to 5 s; a thread still alive after that would mean the delete blocked on
        // the lock.
        other.join(5000);
        assertFalse(other.isAlive());
        assertEquals(0, db.getMenstruals().size());
    }

    // Milestones shipped as an asset database.
    @Test
    public void milestoneDatabaseReadsThePackagedMilestones() {
        // Opens the packaged milestone.db and reads all 8 rows; the first row has timeline id 1
        // and the last has id 0.
        List<MilestoneModel> list = new MilestoneDatabase(app, "milestone.db").queryMilestones(MilestoneDatabase.TABLE_NAME);
        assertEquals(8, list.size());
        assertEquals("会抬头", list.get(0).getContent());
        assertEquals(1, list.get(0).getTimeline_id());
        assertEquals(0, list.get(7).getTimeline_id());
    }

    /**
     * Builds one feeding for today that begins at hour:minute and ends minutes later, so (8, 0,
     * 20, ...) runs from 08:00 to 08:20. left and right are qinwei seconds, dose is the pingwei
     * dose with pingwei type fixed at 1, and opt is stored as given.
     */
    private static LactationModel feeding(int hour, int minute, int minutes, int type, long left, long right, float dose, int opt) {
        Calendar begin = day(0);
        begin.set(Calendar.HOUR_OF_DAY, hour);
        begin.set(Calendar.MINUTE, minute);
        LactationModel m = new LactationModel();
        m.setCalendar(day(0).getTimeInMillis());
        m.setBeginTime(begin.getTimeInMillis());
        m.setEndTime(begin.getTimeInMillis() + minutes * 60000L);
        m.setWeiyangType(type);
        m.setQinweiLeftSecond(left);
        m.setQinweiRightSecond(right);
        m.setPingweiType(1);
        m.setPingweiDose(dose);
        m.setOpt(opt);
        return m;
    }

    // Feeding statistics of the day.
    @Test
    public void lactationAnalysisMergesCloseFeedingsAndSkipsDeleted() throws Exception {
        DatabaseDao dao = new DatabaseHelper(app, null).getDaoFactory().getDao();
        dao.save(feeding(8, 0, 20, 1, 600, 300, 0, 0));
        dao.save(feeding(8, 25, 10, 1, 300, 0, 0, 0));   // starts 5 minutes after the first ends
        dao.save(feeding(12, 0, 10, 2, 0, 0, 120, 0));
        dao.save(feeding(15, 0, 10, 2, 0, 0, 90, 2));    // deleted
        LactationAnalysisManager manager = AppInjector.get(LactationAnalysisManager.class);

        // One day's list with two entries: the 08:00 and 08:25 breast feedings count as one,
        // followed by the 12:00 dose of 120; the opt 2 row is absent.
        List<List<LactationWeiyangModel>> merged = manager.getMergedWeiyangModels();
        assertEquals(1, merged.size());
        assertEquals(2, merged.get(0).size());
        // 15 minutes is the 600 + 300 seconds of the 08:00 feeding.
        assertEquals(15, merged.get(0).get(0).getQinweiMinute());
        assertEquals(120f, merged.get(0).get(1).getPingweiNaifenDose(), 0.01);
        List<StackedColumnModel> breast = manager.getQinweiColumns();
        assertEquals(2, breast.size());
        // The first breast column splits the 08:00 feeding into 10 minutes (600 s) and 5 minutes
        // (300 s).
        assertEquals(10f, breast.get(0).getTopValue(), 0.01);
        assertEquals(5f, breast.get(0).getBottomValue(), 0.01);
        // The deleted 15:00 dose of 90 adds no pingwei column.
        assertEquals(1, manager.getPingweiColumns().size());

        // a mother's statistics start at the baby's birth: yesterday's feeding counts too
        LactationModel yesterday = feeding(9, 0, 10, 2, 0, 0, 60, 0);
        yesterday.setCalendar(day(-1).getTimeInMillis());
        dao.save(yesterday);
        // A pregnancy from day -280 ends at day -10; with identify value 3 the statistics also
        // include yesterday, giving two days.
        CalendarController.getInstance().getPregnancyManager().savePregnancy(day(-280), day(-10));
        CalendarController.getInstance().getPregnancyManager().endPregnancy(day(-280), day(-10));
        CalendarController.getInstance().getIdentifyController().setIdentifyModelValue(3);
        assertEquals(2, manager.getMergedWeiyangModels().size());
    }

    // A last feeding close only to the one before it is kept.
    @Test
    public void lactationAnalysisKeepsTheLastFeedingOfTheDay() throws Exception {
        DatabaseDao dao = new DatabaseHelper(app, null).getDaoFactory().getDao();
        dao.save(feeding(8, 0, 20, 1, 600, 0, 0, 0));
        dao.save(feeding(8, 25, 5, 1, 300, 0, 0, 0));    // 5 minutes after the first ends: same run
        dao.save(feeding(8, 35, 5, 2, 0, 0, 90, 0));     // 15 minutes after the first ends, 5 after the second
        // The three feedings run 08:00-08:20, 08:25-08:30 and 08:35-08:40. The result holds two
        // entries, the second being the 08:35 bottle with dose 90.
        List<LactationWeiyangModel> day = AppInjector.get(LactationAnalysisManager.class).getMergedWeiyangModels().get(0);
        assertEquals(2, day.size());
        assertEquals(2, day.get(1).getWeiyangType());
        assertEquals(90f, day.get(1).getPingweiNaifenDose(), 0.01);
    }

    /**
     * Updates one day record. A negative volume or pain, or a null love, leaves that part
     * untouched; pain is stored with an empty JSON detail.
     */
    private static void record(int offset, int volume, int pain, LoveModel love) {
        RecordController records = RecordController.getInstance();
        CalendarRecordModel r = records.getRecord(day(offset));
        if (volume >= 0) {
            r.setmMenstrual(volume);
        }
        if (pain >= 0) {
            r.setmDysmenorrhea(new DysmenorrheaModel(pain, "{}"));
        }
        if (love != null) {
            r.addLoveModel(love);
        }
        records.updateRecord(r);
    }

    // Menstrual analysis of each cycle, and its texts.
    @Test
    public void menstrualAnalysisDescribesEachCycle() {
        CalendarController calendar = CalendarController.getInstance();
        // Periods from -70 to -66 (5 days counting both ends) and from -40 to -32 (9 days).
        calendar.getMenstrualManager().addPeriod(day(-70), day(-66));
        calendar.getMenstrualManager().addPeriod(day(-40), day(-32));
        // Volume 4 on two days and pain 2 on the first day feed the flow and pain labels checked
        // below.
        record(-40, 4, 2, null);
        record(-39, 4, -1, null);

        List<MenstrualAnalysisCalculateModel> list = new MenstrualAnalyzer()
                .buildAnalysisList(calendar.getCycleManager(), calendar.getPregnancyManager().getPregnancyList());
        assertEquals(2, list.size());
        MenstrualAnalysisCalculateModel first = list.get(0);
        // The first cycle has no earlier one to compare with, so its start shows --.
        assertEquals("--", AnalysisDisplayHelper.describePeriodStart(first));
        assertEquals("5天", AnalysisDisplayHelper.describePeriodDuration(first));
        assertEquals(0, AnalysisDisplayHelper.countAbnormalItems(first));

        MenstrualAnalysisCalculateModel latest = list.get(1);
        // Day -40 is 30 days after -70, which is 2 days past the 28-day cycle, hence the late-by-2
        // label.
        assertEquals("推迟 2天", AnalysisDisplayHelper.describePeriodStart(latest));
        assertEquals("9天", AnalysisDisplayHelper.describePeriodDuration(latest));
        // 9 days exceeds the 7-day limit named in the period advice.
        assertTrue(AnalysisDisplayHelper.isPeriodDurationAbnormal(latest));
        assertEquals("偏多", AnalysisDisplayHelper.describeFlow(latest));
        assertEquals("中度", AnalysisDisplayHelper.describeTongjing(latest));
        // Three abnormal items for this cycle, against 0 for the first.
        assertEquals(3, AnalysisDisplayHelper.countAbnormalItems(latest));
        assertEquals("40", AnalysisDisplayHelper.describeScore(latest));
        assertTrue(AnalysisDisplayHelper.getTongjingAdvice(latest).length() > 0);
        assertTrue(AnalysisDisplayHelper.getPeriodAdvice(latest).contains("经期超过7天"));
    }

    // Cycles around an ended pregnancy.
    @Test
    public void menstrualAnalysisSetsAsideCyclesAroundAPregnancy() {
        CalendarController calendar = CalendarController.getInstance();
        calendar.getMenstrualManager().addPeriod(day(-180), day(-176));
        calendar.getMenstrualManager().addPeriod(day(-150), day(-146));   // the pregnancy falls in this cycle
        calendar.getMenstrualManager().addPeriod(day(-60), day(-56));     // the first cycle after it
        calendar.getMenstrualManager().addPeriod(day(-30), day(-26));
        java.util.ArrayList<PregnancyModel> pregnancies = new java.util.ArrayList<PregnancyModel>();
        // The pregnancy's first date, day -140, lies inside the cycle begun at -150.
        pregnancies.add(new PregnancyModel(day(-140), day(140), day(-80)));

        List<MenstrualAnalysisCalculateModel> list = new MenstrualAnalyzer()
                .buildAnalysisList(calendar.getCycleManager(), pregnancies);
        // The -150 cycle holding the pregnancy is dropped, and the first cycle after it is listed
        // but not calculable.
        assertEquals(3, list.size());
        assertEquals(0, list.get(0).periodStartCalendar.compareTo(day(-180)));
        assertTrue(list.get(0).isCalculable);
        assertEquals(0, list.get(1).periodStartCalendar.compareTo(day(-60)));
        assertFalse(list.get(1).isCalculable);
        assertEquals(0, list.get(2).periodStartCalendar.compareTo(day(-30)));
        assertTrue(list.get(2).isCalculable);
    }

    // Symptom descriptions from the packaged assets.
    @Test
    public void symptomDescriptionsAreLoadedFromAssets() throws Exception {
        final SymptomDescRepository repository = SymptomDescRepository.getInstance();
        // Loading finishes asynchronously, so the test waits until a known name is present.
        repository.loadSympDescs();
        waitFor("symptoms", new Callable<Boolean>() {
            public Boolean call() {
                return repository.containsSymptomName("中度痛经");
            }
        });
        assertEquals("乳房胀痛", repository.findSympDesc(new SymptomAnalysisModel(0, 3, 1, "")).name);
        assertEquals("中度痛经", repository.findSympDesc(new SymptomAnalysisModel(1, 2, 1, "")).name);
        assertEquals("咳嗽", repository.findSympDesc(new SymptomAnalysisModel(4, 1, 1, "")).name);
    }

    /**
     * This EventBus finds handlers by the public onEvent name, so both the class and the method
     * must be public.
     */
    public static class RateCollector {
        final List<DayRateEvent> events = new java.util.ArrayList<DayRateEvent>();

        public void onEvent(DayRateEvent event) {
            events.add(event);
        }
    }

    // Love statistics and the pregnancy chance from the app's script.
    @Test
    public void loveStatisticsAndPregnancyChanceFromScript() throws Exception {
        CalendarController calendar = CalendarController.getInstance();
        // Periods from -38 to -34 and from -10 to -6, with the 28-day cycle, put the next period
        // at day 18.
        calendar.getMenstrualManager().addPeriod(day(-38), day(-34));
        calendar.getMenstrualManager().addPeriod(day(-10), day(-6));
        // Loves at days -20, -12 and -3; the -12 entry uses LoveModel(1, 0).
        record(-20, -1, -1, new LoveModel(0, 0));
        record(-12, -1, -1, new LoveModel(1, 0));
        record(-3, -1, -1, new LoveModel(0, 0));
        LoveManagerCalendar love = new LoveManagerCalendar(app);

        Object[] stats = love.getLoveStatistics(love.getLoveRecords());
        assertEquals("3", stats[0]);
        // The expected value is the int 12 (38 / 3 truncated), so stats[3] must be an Integer for
        // equals to pass, while stats[0] is compared as a String.
        assertEquals(38 / 3, stats[3]);

        final RateCollector collector = new RateCollector();
        // The default bus was reset in setUp, so only this test's collector receives the rate
        // events.
        EventBus.getDefault().register(collector);
        love.requestPregnancyRate(day(4), 3);    // ovulation day: 14 days before the next period (day 18)
        love.requestPregnancyRate(day(-12), 3);  // safe day with a protected love
        // Rates arrive asynchronously; the wait ends once both events are in.
        waitFor("rates", new Callable<Boolean>() {
            public Boolean call() {
                return collector.events.size() == 2;
            }
        });
        for (DayRateEvent e : collector.events) {
            // Events may arrive in either order, so each is matched by its date: day 4 expects 33
            // and day -12 expects 1.
            assertEquals(e.calendar.compareTo(day(4)) == 0 ? 33 : 1, e.rate);
        }
        assertEquals("怀孕几率低", love.getRateLabel(33));
    }

    // The calendar's protocol implementations reached from the app side.
    @Test
    public void protocolsReachTheCalendarImplementations() throws Exception {
        CalendarRouterMainStub router = ProtocolInterpreter.getDefault().create(CalendarRouterMainStub.class);
        router.setIdentifyModelValue(router.getIdentifyModelValue_PREGNANCY_PREPARE());
        // The pregnancy-prepare identify value is 2, and setting it puts the cycle mode into
        // preparing.
        assertEquals(2, router.getIdentifyModelValue());
        assertTrue(CalendarController.getInstance().getCycleMode().isPreparingPregnancy());

        CalendarController.getInstance().getMenstrualManager().addPeriod(day(-60), day(-56));
        CalendarController.getInstance().getMenstrualManager().addPeriod(day(-30), day(-26));
        router.initCalendarJsManager();
        // Cycle length 30 is the gap between the starts at -60 and -30, not the configured 28.
        assertEquals(30, router.getMenstrualCicle(true));
        assertEquals(day(-30).getTimeInMillis(), router.getLastPeroidStartTime());

        // A single day record with volume 2 makes getAllRecordList return one entry.
        record(-2, 2, -1, null);
        List<?> records = ProtocolInterpreter.getDefault().create(AccountToCalendarStub.class).getAllRecordList();
        assertEquals(1, records.size());

        final RxAndroidStub update = ProtocolInterpreter.getDefault().create(RxAndroidStub.class);
        java.io.File apk = new java.io.File(app.getFilesDir(), "a.apk");
        java.io.FileOutputStream out = new java.io.FileOutputStream(apk);
        out.write("abc".getBytes("UTF-8"));
        out.close();
        final boolean[] done = {false};
        // The digest is computed asynchronously and the Runnable signals completion; the test
        // waits on that flag.
        update.doGetApkMD5(apk, new Runnable() {
            public void run() {
                done[0] = true;
            }
        });
        waitFor("md5", new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
        // Expected hex MD5 of the three bytes written to a.apk.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", update.getMD5ResultString());
    }

    // The cycle rules the calendar and the chance rest on.
    @Test
    public void cyclePredictsPeriodOvulationAndFertileWindow() {
        CalendarController calendar = CalendarController.getInstance();
        com.velnenex.calendar.mananger.CycleManager cycle = calendar.getCycleManager();
        assertEquals(-2, cycle.getDayStatus(day(0)));
        calendar.getMenstrualManager().addPeriod(day(-10), day(-6));
        // Pairs of day offset and expected status for a period from -10 to -6 and a 28-day cycle.
        // Status 2 is on recorded and predicted period days (18 to 22). Status 3 is on days 4 and
        // 32, fourteen days before the predicted starts at 18 and 46. Status 1 is on -1 and 8
        // either side of day 4, and status 0 is on -5, 9 and 23.
        int[][] expected = {{-8, 2}, {-5, 0}, {-1, 1}, {4, 3}, {8, 1}, {9, 0}, {18, 2}, {22, 2}, {23, 0}, {32, 3}};
        for (int[] e : expected) {
            assertEquals("day " + e[0], e[1], cycle.getDayStatus(day(e[0])));
        }
        // The predicted start is day 18, that is -10 + 28, and today falls outside the period.
        assertEquals(0, cycle.getPredictedPeriodStart().compareTo(day(18)));
        assertFalse(cycle.isInPeriod());
        assertNotNull(cycle.findPeriod(day(-7)));
        // The period is not late, so the call returns -1.
        assertEquals(-1, cycle.getPotentialPregnancyTime());
        // More than a week late: the due day is a possible pregnancy.
        calendar.getMenstrualManager().deletePeriod(day(-10));
        calendar.getMenstrualManager().addPeriod(day(-40), day(-36));
        // With the only period at -40, the due day is -40 + 28 = -12. Today is 12 days past that,
        // so the time of day -12 is returned.
        assertEquals(day(-12).getTimeInMillis(), cycle.getPotentialPregnancyTime());
    }

    // SubscriptionManager runs work in the background, delivers on the main thread, cancels by key.
    @Test
    public void subscriptionDeliversOnMainThreadAndCancelsByKey() throws Exception {
        final AtomicReference<Thread> worker = new AtomicReference<Thread>();
        final AtomicReference<Thread> receiver = new AtomicReference<Thread>();
        // The task records its thread, and the subscriber records the delivery thread, under key
        // k1.
        SubscriptionManager.subscribe(new OnNextTask<String>() {
            protected String startOnNext() {
                worker.set(Thread.currentThread());
                return "done";
            }
        }, new ObservableSubscriber<String>("k1") {
            public void onNext(String s) {
                receiver.set(Thread.currentThread());
            }
        });
        waitFor("result", new Callable<Boolean>() {
            public Boolean call() {
                return receiver.get() != null;
            }
        });
        assertEquals(Looper.getMainLooper().getThread(), receiver.get());
        // The work ran on a thread other than the main one that received the result.
        assertFalse(worker.get() == receiver.get());

        final java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        final AtomicReference<String> got = new AtomicReference<String>();
        SubscriptionManager.subscribe(new OnNextTask<String>() {
            protected String startOnNext() {
                try {
                    // The latch holds the task until the k2 subscription has been removed.
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return "late";
            }
        }, new ObservableSubscriber<String>("k2") {
            public void onNext(String s) {
                got.set(s);
            }
        });
        // Removing k2 before the release means the late result has no subscriber left.
        SubscriptionManager.getInstance().removeDisposables("k2");
        release.countDown();
        // 200 ms lets the worker return, then idle runs any delivery queued on the main looper;
        // got must stay null.
        Thread.sleep(200);
        idle();
        assertNull(got.get());
    }
}
