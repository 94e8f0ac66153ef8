/*
 * Drives the home calendar screen in Robolectric against the real calendar engine. setUpApp nulls
 * the engine's static singletons and the default event bus by reflection, then builds the dagger
 * graph and hands it to the calendar app, so each test starts from an empty store. Each test seeds
 * state through CalendarController before calling startHome, because the activity reads that state
 * while it is being set up. The main looper stays paused, so every click, page change or drag is
 * followed by idle to run the work it posted. The static helpers are shared with
 * ChouchouScreenTest.
 */
package com.velnenex.calendar.activity;

import static com.velnenex.account.AccountTestSupport.findText;
import static com.velnenex.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meiyou.framework.summer.ProtocolInterpreter;
import com.velnenex.calendar.R;
import com.velnenex.calendar.app.CalendarModule;
import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.mananger.business.LunarCalendarManager;
import com.velnenex.calendar.util.CalendarUtil;
import com.velnenex.calendar.util.DateFormatter;
import com.velnenex.calendar.view.CalendarView;
import com.velnenex.calendar.view.calendar.CalendarPanelScrollerView;
import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.framework.http.api.HostConfig;
import com.velnenex.menstrualcycle.application.BeanModule;
import com.velnenex.menstrualcycle.protocol.CalendarRouterMainStub;
import com.velnenex.menstrualcycle.receiver.NetworkChangeReceiver;
import com.velnenex.menstrualcycle.ui.HomeActivity;
import com.velnenex.menstrualcycle.ui.MyActivity;
import com.velnenex.stubs.server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

import dagger.ObjectGraph;

/** The home calendar, its navigation and its tip bar. */
@RunWith(RobolectricTestRunner.class)
public class CalendarScreenTest {

    /**
     * Class-name and static-field pairs that setUpApp sets to null, so the next getInstance builds
     * a new object. The names are resolved with Class.forName and getDeclaredField, so a renamed
     * class or field makes setUp throw instead of leaking state between tests.
     */
    static final String[][] SINGLETONS = {
            {"com.velnenex.calendar.controller.CalendarController", "instance"},
            {"com.velnenex.calendar.controller.RecordController", "instance"},
            {"com.velnenex.calendar.controller.CalendarCacheController", "instance"},
            {"com.velnenex.calendar.sync.SyncManager", "instance"},
            {"com.velnenex.calendar.sync.CalendarSyncManager", "instance"},
            {"com.velnenex.calendar.controller.rx.SubscriptionManager", "instance"},
            {"de.greenrobot.event.EventBus", "defaultInstance"},
    };

    /** Fresh engine and bus, the app's dagger graph handed to the calendar module. */
    static Context setUpApp() throws Exception {
        // Clearing comes before the graph is built, so anything fetched through getInstance during
        // the calendar app's initialization is created fresh for this test.
        for (String[] s : SINGLETONS) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            // A null target writes a static field. setAccessible lets the write reach fields that
            // are not public.
            f.set(null, null);
        }
        Context app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        // One graph combines the app's BeanModule and the CalendarModule. The router stub created
        // by ProtocolInterpreter passes that graph to the calendar app's initialization.
        ObjectGraph graph = ObjectGraph.create(new BeanModule(app), new CalendarModule(app));
        ProtocolInterpreter.getDefault().create(CalendarRouterMainStub.class).initCalendarAppByObjectGraph(app, graph);
        return app;
    }

    /**
     * Advances the paused main looper by the given time, running every task and delayed message
     * that falls due. The tests use 10 ms to flush a click, 600 ms for paging and selection, and
     * longer spans to carry the tip bar through its timers.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Mother mode, with a pregnancy that ended in a birth on the given day. */
    static void becomeMotherOfBabyBorn(int offset) {
        // The pregnancy starts 270 days before the birth day. With offset -40, it starts 310 days
        // ago and ends 40 days ago. Both manager calls get the same start and birth days, so the
        // pregnancy that is saved is the one that is ended.
        Calendar birth = day(offset);
        Calendar start = (Calendar) birth.clone();
        start.add(Calendar.DAY_OF_YEAR, -270);
        CalendarController.getInstance().getPregnancyManager().savePregnancy(start, birth);
        CalendarController.getInstance().getPregnancyManager().endPregnancy(start, birth);
        CalendarController.getInstance().getIdentifyController().setIdentifyModelValue(3);
    }

    /** Whether a shown view of the screen has exactly this text. */
    static boolean textShown(Activity activity, String text) {
        // findText searches the whole decor view. isShown also requires every ancestor to be
        // visible, so text inside a hidden layout counts as not shown.
        View v = findText(activity.getWindow().getDecorView(), text);
        return v != null && v.isShown();
    }

    /** Presses the button with that text in the dialog. */
    static void press(Dialog dialog, String text) {
        View button = findText(dialog.getWindow().getDecorView(), text);
        // The message names the text, so a missing button fails with that text instead of a
        // NullPointerException on the click.
        assertNotNull("no button " + text, button);
        button.performClick();
        // The short idle runs what the click posted before the caller checks the result.
        idle(10);
    }

    /**
     * Returns midnight of the given day in the current month. Calendar is lenient by default, so a
     * day past the month's length rolls into the next month.
     */
    static Calendar dayOfMonth(int day) {
        Calendar c = DateFormatter.startOfDay(Calendar.getInstance());
        c.set(Calendar.DAY_OF_MONTH, day);
        return c;
    }

    private HomeActivity home;
    private CalendarFragment fragment;

    @Before
    public void setUp() throws Exception {
        setUpApp();
        // A 28-day cycle and 5-day periods are the basis for the day colours asserted in
        // homeShowsMonthWithDayStates.
        CalendarController.getInstance().getSettings().setCycleLength(28);
        CalendarController.getInstance().getSettings().setPeriodDuration(5);
    }

    private void startHome() {
        // setup() runs the activity through create, start and resume. The 3000 ms idle lets
        // delayed start-up work run, such as the first-time dialog that tipBar reads, before the
        // fragment is fetched.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(3000);
        // Assumes the calendar fragment is the first fragment the activity adds; the cast fails
        // otherwise.
        fragment = (CalendarFragment) home.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Returns midnight today moved by offset days. Adding to DAY_OF_YEAR carries across month and
     * year ends, so day(-2) on the 1st of a month lands two days before it in the previous month.
     */
    private static Calendar day(int offset) {
        Calendar c = DateFormatter.startOfDay(Calendar.getInstance());
        c.add(Calendar.DAY_OF_YEAR, offset);
        return c;
    }

    /** The page the last started web screen shows. */
    private String openedUrl() {
        // getNextStartedActivity consumes the intent, so each call reads the next screen started
        // since the previous read. The page address comes from the serialized WebViewParams extra.
        android.content.Intent intent = shadowOf(home).getNextStartedActivity();
        return ((com.velnenex.framework.ui.webview.WebViewParams) intent.getSerializableExtra("webview_params")).getUrl();
    }

    private TextView tip() {
        return (TextView) home.findViewById(R.id.tv_explain_tip);
    }

    private ViewPager pager() {
        return (ViewPager) home.findViewById(R.id.viewpagerCalendar);
    }

    /**
     * The pager holds only the pages near the current one as children, so a page is matched by its
     * own index rather than by child position. Asking for a page that is not laid out throws an
     * AssertionError that names the index.
     */
    private CalendarView page(int index) {
        ViewPager pager = pager();
        for (int i = 0; i < pager.getChildCount(); i++) {
            CalendarView view = (CalendarView) pager.getChildAt(i);
            if (view.getPage() == index) {
                return view;
            }
        }
        throw new AssertionError("page " + index + " not shown");
    }

    private int color(View cell) {
        // Day cells are expected to have a plain ColorDrawable background; any other background
        // makes this cast throw.
        return ((ColorDrawable) cell.getBackground()).getColor();
    }

    private int color(int res) {
        // Resolves a colour resource to the same ARGB int that color(View) reads from a cell, so
        // the two can be compared with assertEquals.
        return home.getResources().getColor(res);
    }

    private LinearLayout mainPanels() {
        return (LinearLayout) home.findViewById(R.id.ll_panel_layout_main);
    }

    /**
     * Simulates one finger moving vertically at x = 100: down at 0 ms, a move to the midpoint at
     * 50 ms, and up at 100 ms. drag(panel, 500, 200) moves up by 300 pixels and expands the panel;
     * the reverse drag collapses it.
     */
    private static void drag(View view, float fromY, float toY) {
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 100, android.view.MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void homeShowsMonthWithDayStates() {
        // a period on the 1st-5th of this month, cycles of 28 days: ovulation on the 15th
        CalendarController.getInstance().getMenstrualManager().addPeriod(dayOfMonth(1), dayOfMonth(5));
        // With the 28-day cycle from setUp, the next period starts on the 29th (1 + 28). Ovulation
        // falls 14 days earlier, on the 15th. The 12th is among the fertile days before it, and
        // the 24th comes after them, so it is a safe day.
        startHome();
        // The fragment opens on baseIndex, the page for the current month. Other months sit at
        // offsets from it, as base + 1 and base - 1 in the navigation test show.
        assertEquals(CalendarFragment.baseIndex, pager().getCurrentItem());
        CalendarView month = page(pager().getCurrentItem());
        Calendar today = Calendar.getInstance();
        // Today's cell shows a marker character instead of its day number.
        assertEquals("今", month.findDayView(today).getText().toString());
        assertEquals(color(R.color.calendar_day_period), color(month.findDayView(dayOfMonth(1))));
        assertEquals(color(R.color.calendar_day_fertile), color(month.findDayView(dayOfMonth(12))));
        assertEquals(color(R.color.calendar_day_ovulation), color(month.findDayView(dayOfMonth(15))));
        assertEquals(color(R.color.calendar_day_safe), color(month.findDayView(dayOfMonth(24))));

        LinearLayout titles = (LinearLayout) home.findViewById(R.id.linearWeekTitleContent);
        String[] names = home.getResources().getStringArray(
                com.velnenex.calendar.util.CalendarDateUtil.weekAscending ? R.array.week_name : R.array.week_name_asc);
        assertEquals(names[0], ((TextView) titles.getChildAt(0)).getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.calendar_nowtime_tv)).getText().length() > 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.calendarView).getVisibility());
        // today's panels
        assertTrue(mainPanels().getChildCount() >= 3);
        assertNotNull(mainPanels().findViewById(R.id.cb_period_start));
    }

    @Test
    public void motherModePanels() {
        // a mother with a baby born 40 days ago: the mother's panels, and the baby's under them
        becomeMotherOfBabyBorn(-40);
        startHome();
        // The count is exact, so adding or removing a mother-mode panel breaks this assertion.
        assertEquals(4, mainPanels().getChildCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_calenderpanelnew_baby_recode).getVisibility());
        assertNotNull(home.findViewById(R.id.ll_panel_layout_baby).findViewById(R.id.tv_baby_poop));
    }

    @Test
    public void tapSwipeBackToTodayPanelAndAvatar() {
        startHome();
        CalendarView month = page(pager().getCurrentItem());
        Calendar first = dayOfMonth(1);
        month.findDayView(first).performClick();
        // 600 ms lets the selection and the panel refresh run before the selected day is read
        // back.
        idle(600);
        assertTrue(com.velnenex.calendar.util.CalendarDateUtil.isSameDay(first, fragment.getSelectedCalendar()));
        assertTrue(month.findDayView(first).isSelected());
        CheckBox start = (CheckBox) mainPanels().findViewById(R.id.cb_period_start);
        assertFalse(start.isChecked());
        // recording a period start on the tapped day redraws the grid
        start.performClick();
        idle(600);
        assertEquals(1, CalendarController.getInstance().getMenstrualManager().getMenstrualList().size());
        // The page is looked up again after the change, so the check reads whatever grid is shown
        // after the redraw.
        assertEquals(color(R.color.calendar_day_period), color(page(pager().getCurrentItem()).findDayView(first)));

        // next month: the same day of month is selected there; the today button shows
        int base = CalendarFragment.baseIndex;
        pager().setCurrentItem(base + 1);
        idle(600);
        assertEquals(base + 1, fragment.getCurrentIndex());
        // The expected month is the month after the 1st's. Calendar months are zero-based, so
        // December (11) wraps to January (0).
        assertEquals(first.get(Calendar.MONTH) == 11 ? 0 : first.get(Calendar.MONTH) + 1,
                fragment.getSelectedCalendar().get(Calendar.MONTH));
        assertEquals(View.VISIBLE, home.findViewById(R.id.calendar_today_ib).getVisibility());
        pager().setCurrentItem(base - 1);
        idle(600);
        assertEquals(base - 1, fragment.getCurrentIndex());

        // back to today with the button, then with the panel link
        home.findViewById(R.id.calendar_today_ib).performClick();
        idle(600);
        assertEquals(base, pager().getCurrentItem());
        assertTrue(com.velnenex.calendar.util.CalendarDateUtil.isSameDay(Calendar.getInstance(), fragment.getSelectedCalendar()));
        // On today's page the today button is INVISIBLE, not GONE, so it keeps its place in the
        // layout.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.calendar_today_ib).getVisibility());
        pager().setCurrentItem(base + 2);
        idle(600);
        // Two months ahead, the text link in the panel also returns the pager to baseIndex.
        home.findViewById(R.id.calendar_tv_2today).performClick();
        idle(600);
        assertEquals(base, pager().getCurrentItem());

        // expand and collapse the panel
        CalendarPanelScrollerView panel = (CalendarPanelScrollerView) home.findViewById(R.id.calendarPanelView);
        drag(panel, 500, 200);
        idle(600);
        assertTrue(panel.isExpanded());
        // While the panel is expanded, the today button stays hidden.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.calendar_today_ib).getVisibility());
        drag(panel, 200, 500);
        idle(600);
        assertFalse(panel.isExpanded());

        // the avatar opens the settings ("me") page
        home.findViewById(R.id.iv_home_avatar).performClick();
        assertEquals(MyActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tipBar() throws Exception {
        // today is in a period that runs from two days ago to two days ahead
        CalendarController.getInstance().getMenstrualManager().addPeriod(day(-2), day(2));
        startHome();
        // first tap in a period: the first-time explanation
        android.app.Dialog first = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(findText(first.getWindow().getDecorView(), home.getString(R.string.calenar_first_title)));
        first.dismiss();

        // tapping a period day again: the prompt to correct the period dates, opening the help page
        page(pager().getCurrentItem()).findDayView(Calendar.getInstance()).performClick();
        idle(100);
        assertEquals(View.VISIBLE, tip().getVisibility());
        assertEquals("大姨妈告诉你如何修改正确的月经日期", tip().getText().toString());
        home.findViewById(R.id.ll_explain).performClick();
        // Clicking the tip area starts a web screen; openedUrl reads the address it was started
        // with.
        assertTrue(openedUrl().endsWith("/help/moon.html"));
        // after the tip: the lunar date, then the term explanation
        idle(5100);
        TextView lunar = (TextView) home.findViewById(R.id.tv_explain_lunar);
        assertEquals(View.VISIBLE, lunar.getVisibility());
        LunarCalendarManager lunars = LunarCalendarManager.getInstance();
        // Today's lunar text is looked up by today's date key. The three fixed keys, written as
        // year, month and day digits, check a plain day, a leap month and a day with a festival
        // name appended.
        assertEquals(lunars.getLunarText(CalendarUtil.getDateKey(Calendar.getInstance())), lunar.getText().toString());
        assertEquals("冬月初八", lunars.getLunarText("20261216"));
        assertEquals("闰二月初一", lunars.getLunarText("20230322"));
        assertEquals("冬月十七 圣诞节", lunars.getLunarText("20261225"));
        idle(3100);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_explain_mode_normal).getVisibility());
        home.findViewById(R.id.ll_explain).performClick();
        assertTrue(openedUrl().endsWith("/mingcijieshi.html"));

        // two panels of the day record on one record
        LinearLayout panels = mainPanels();
        ((CheckBox) panels.findViewById(R.id.cb_love)).performClick();
        ((CheckBox) findText(panels, "水果")).performClick();
        // Both check boxes, found by their texts, write to the same record for today.
        com.velnenex.calendar.model.CalendarRecordModel record =
                CalendarController.getInstance().getRecordController().getRecord(Calendar.getInstance());
        assertTrue(record.hasLoveRecord() && record.ismHabitFruit());
        // the record changes in the store under the open screen (a sync): shown again, the day's
        // panels show and keep it
        record.setmHabitBreakFast(true);
        CalendarController.getInstance().getRecordController().putSyncedRecord(record);
        page(pager().getCurrentItem()).findDayView(Calendar.getInstance()).performClick();
        idle(100);
        assertTrue(((CheckBox) findText(panels, "早饭")).isChecked());
        ((CheckBox) findText(panels, "喝水")).performClick();
        record = CalendarController.getInstance().getRecordController().getRecord(Calendar.getInstance());
        assertTrue(record.hasLoveRecord() && record.ismHabitBreakFast() && record.ismHabitDrink());

        // a sync with no user signed in fails: no backup tip
        String backup = "您目前的记录均已自动备份成功了！";
        // No user has signed in yet, so this sync fails. The sleep gives work off the main thread
        // time to end, and idle then runs whatever that work posted.
        com.velnenex.calendar.sync.CalendarSyncManager.getInstance().startSync(false, true);
        Thread.sleep(300);
        idle(10);
        assertFalse(backup.equals(tip().getText().toString()));

        // after a restart, the connection goes with unsent records: the unsynced tip, opening the network settings
        Field syncs = com.velnenex.calendar.sync.SyncManager.class.getDeclaredField("instance");
        syncs.setAccessible(true);
        syncs.set(null, null);
        int unsynced = com.velnenex.calendar.sync.SyncManager.getInstance(home).getUnsyncedCount();
        assertEquals(1, unsynced);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // The shadow reports no active network. The receiver is called directly with the
        // connectivity broadcast, which shows the unsynced tip with its count.
        shadowOf(cm).setActiveNetworkInfo(null);
        new NetworkChangeReceiver().onReceive(home, new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        idle(10);
        assertEquals("您有" + unsynced + "条记录没同步，请开启网络自动同步哦~", tip().getText().toString());
        home.findViewById(R.id.ll_explain).performClick();
        assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // back online and signed in, a sync done: the backup tip
        shadowOf(cm).setActiveNetworkInfo(network);
        BackendServer server = BackendServer.start();
        try {
            HostConfig.setServer(server.baseUrl());
            int uid = server.addUser("13800000412", "secret1", "n");
            UserPrefs.getInstance(home).saveUser(uid, server.tokenFor(uid));
            com.velnenex.calendar.sync.CalendarSyncManager.getInstance().startSync(false, true);
            waitFor("backup tip", () -> backup.equals(tip().getText().toString()));
            assertEquals(1, server.diaryRecords("13800000412").size());
        } finally {
            // The finally block stops the server and resets the host even when an assertion fails,
            // so later tests do not reach a dead port.
            server.stop();
            HostConfig.setServer(null);
        }

        // a past day after the end of its cycle's period: the period-end prompt (the first tap
        // after the sync above only shows the backup tip)
        CalendarController.getInstance().getMenstrualManager().deletePeriod(day(-2));
        CalendarController.getInstance().getMenstrualManager().addPeriod(day(-6), day(-4));
        for (int i = 0; i < 2; i++) {
            page(pager().getCurrentItem()).findDayView(Calendar.getInstance()).performClick();
            idle(100);
        }
        assertEquals("大姨妈告诉你如何修改正确的月经日期", tip().getText().toString());
    }
}
