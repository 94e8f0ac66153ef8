/*
 * Exercises the "me" page and the identity mode. Changing cycle length or period duration through
 * number-picker dialogs updates UserInfoCache and redraws the home calendar. The page's entries
 * open their screens, and edits are uploaded when the page is left. The mode screen switches
 * between normal, preparing and pregnancy. The test instance subscribes to EventBus to collect
 * CalendarEvent types; helpers confirm a value in the latest dialog and read a day's colour from
 * the home calendar's visible month page.
 */
package com.velnenex.menstrualcycle;

import static com.velnenex.menstrualcycle.ShellTestSupport.app;
import static com.velnenex.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.meiyou.framework.summer.ProtocolInterpreter;
import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.dialog.CalendarDateDialog;
import com.velnenex.calendar.util.DateFormatter;
import com.velnenex.calendar.view.CalendarView;
import com.velnenex.menstrualcycle.data.UserInfoCache;
import com.velnenex.menstrualcycle.dialog.NumberPickerDialog;
import com.velnenex.menstrualcycle.event.CalendarEvent;
import com.velnenex.menstrualcycle.protocol.CalendarRouterMainStub;
import com.velnenex.menstrualcycle.ui.HomeActivity;
import com.velnenex.menstrualcycle.ui.MyActivity;
import com.velnenex.menstrualcycle.ui.identity.ModeChangeActivity;
import com.velnenex.menstrualcycle.ui.reminder.ReminderActivity;
import com.velnenex.menstrualcycle.ui.setting.AboutAppActivity;
import com.velnenex.menstrualcycle.ui.setting.SystemSettingActivity;
import com.velnenex.stubs.server.BackendServer;
import com.velnenex.ui.activity.user.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

/** The "me" page and the identity mode. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMcApplication.class)
public class MeAndModeTest {
    /**
     * Filled only while mePage has the test registered; it holds the type of each CalendarEvent in
     * arrival order.
     */
    private final List<Integer> events = new ArrayList<Integer>();

    public void onEvent(CalendarEvent event) {
        events.add(event.type);
    }

    /**
     * Acts on whichever dialog opened last, so it must follow the click that opens a
     * NumberPickerDialog; the main looper is idled so the confirmed value is applied before the
     * caller asserts.
     */
    private void pick(int value) {
        NumberPickerDialog dialog = (NumberPickerDialog) ShadowDialog.getLatestDialog();
        dialog.getPicker().setValue(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Start of today, then moved to the given day of the current month, so 15 gives midnight on
     * the 15th of this month.
     */
    private static Calendar dayOfMonth(int day) {
        Calendar c = DateFormatter.startOfDay(Calendar.getInstance());
        c.set(Calendar.DAY_OF_MONTH, day);
        return c;
    }

    /** The background colour of the day on the home calendar's current month page. */
    private static int dayColor(HomeActivity home, Calendar day) {
        // The ViewPager also keeps neighbouring months as children, so the page whose index equals
        // the current item is chosen; the day's background must be a ColorDrawable, or the cast
        // fails.
        ViewPager pager = (ViewPager) home.findViewById(com.velnenex.calendar.R.id.viewpagerCalendar);
        for (int i = 0; i < pager.getChildCount(); i++) {
            CalendarView page = (CalendarView) pager.getChildAt(i);
            if (page.getPage() == pager.getCurrentItem()) {
                return ((ColorDrawable) page.findDayView(day).getBackground()).getColor();
            }
        }
        // Reached when no laid-out child is the current page.
        throw new AssertionError("no current page");
    }

    @Test
    public void mePage() throws Exception {
        EventBus.getDefault().register(this);
        try {
            // the home calendar: a period on the 1st-5th, cycles of 28 days: ovulation on the 15th
            CalendarController calendar = CalendarController.getInstance();
            calendar.getSettings().setCycleLength(28);
            calendar.getMenstrualManager().addPeriod(dayOfMonth(1), dayOfMonth(5));
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // Three seconds of looper time let work that home posts with a delay run before any
            // day colour is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            // The asserted days match the period start plus the cycle length minus 14: 1 + 28 - 14
            // = 15 now, and 1 + 33 - 14 = 20 after the change below.
            int ovulation = home.getResources().getColor(com.velnenex.calendar.R.color.calendar_day_ovulation);
            assertEquals(ovulation, dayColor(home, dayOfMonth(15)));

            MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
            // The signed-out tip is expected because this test never signs in.
            assertEquals("登录后数据将同步至云端永久保存", ((TextView) my.findViewById(R.id.my_data_tip_tv)).getText().toString());

            my.findViewById(R.id.menstrual_cycle_ll).performClick();
            // 33 days replaces the 28 set above; both the cache and the page's label must take the
            // new value.
            pick(33);
            assertEquals(33, UserInfoCache.getInstance(app()).getCycleDays());
            assertEquals("33", ((TextView) my.findViewById(R.id.menstrual_cycle_tv)).getText().toString());
            // the calendar is redrawn: the ovulation day moves to the 20th
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertFalse(ovulation == dayColor(home, dayOfMonth(15)));
            assertEquals(ovulation, dayColor(home, dayOfMonth(20)));

            my.findViewById(R.id.menstrual_time_ll).performClick();
            pick(7);
            assertEquals(7, UserInfoCache.getInstance(app()).getPeriodDuration());
            assertEquals("7", ((TextView) my.findViewById(R.id.menstrual_time_tv)).getText().toString());
            assertTrue(events.contains(136));
            // device changes wait for the next profile upload
            assertFalse(UserInfoCache.getInstance(app()).isUploaded());

            // Each click is followed at once by reading the next started activity, so every entry
            // must start its screen synchronously; the settings entry is found by its title-bar
            // text.
            my.findViewById(R.id.my_rmd_ll).performClick();
            assertEquals(ReminderActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
            my.findViewById(R.id.ll_my_about).performClick();
            assertEquals(AboutAppActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
            ShellTestSupport.clickText(my.getTitleBar(), "设置");
            assertEquals(SystemSettingActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
            my.findViewById(R.id.my_login_page_btn).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());

            // Clearing the cache reports only through a toast, which is polled until the success
            // text appears.
            my.findViewById(R.id.ll_my_clear_cache).performClick();
            waitFor("cache cleared", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "成功清理缓存".equals(ShadowToast.getTextOfLatestToast());
                }
            });
            // a later "me" page shows the saved lengths
            MyActivity again = Robolectric.buildActivity(MyActivity.class).setup().get();
            // A newly built page reads 7 back, so the duration was saved and not only shown.
            assertEquals("7", ((TextView) again.findViewById(R.id.menstrual_time_tv)).getText().toString());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void mePageChangeIsUploadedOnLeavingAndItsErrorShown() throws Exception {
        // Unlike mePage, this test starts its own server, signs in, and stops the server in
        // finally.
        final BackendServer server = ShellTestSupport.startServer();
        try {
            int uid = ShellTestSupport.signIn(server, "13800000041", "小芳");
            ActivityController<MyActivity> page = Robolectric.buildActivity(MyActivity.class).setup();
            page.get().findViewById(R.id.menstrual_cycle_ll).performClick();
            pick(32);
            // Leaving the page through pause, stop and destroy triggers the upload, so the
            // server's value is polled only after destroy.
            page.pause().stop().destroy();
            waitFor("cycle uploaded", () -> server.user("13800000041").get("menstrual_cycle").getAsInt() == 32);

            // a refused upload (revoked token) shows the answer's message
            UserPrefs.getInstance(app()).saveUser(uid, "revoked");
            page = Robolectric.buildActivity(MyActivity.class).setup();
            page.get().findViewById(R.id.menstrual_cycle_ll).performClick();
            pick(33);
            page.pause().stop().destroy();
            // The refusal's own message ("请先登录") is the toast expected, not the generic network
            // error.
            waitFor("error shown", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void modeChangeSwitchesCalendar() {
        CalendarRouterMainStub calendar = ProtocolInterpreter.getDefault().create(CalendarRouterMainStub.class);
        // Mode 0 is set first, so the mode screen opens with the normal entry selected.
        calendar.setIdentifyModelValue(0);
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_mode).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        // The intent from the settings entry is reused for both mode screens built below.
        ModeChangeActivity activity = Robolectric.buildActivity(ModeChangeActivity.class, open).setup().get();
        TextView normal = (TextView) activity.findViewById(R.id.mode_normal);
        assertTrue(normal.isSelected());
        // One click on preparing sets the value to 2 and closes the screen.
        activity.findViewById(R.id.mode_prepare).performClick();
        assertEquals(2, calendar.getIdentifyModelValue());
        assertTrue(activity.isFinishing());

        // pregnancy: the mode changes once a due date is picked and saved
        activity = Robolectric.buildActivity(ModeChangeActivity.class, open).setup().get();
        activity.findViewById(R.id.mode_pregnancy).performClick();
        // Until a due date is confirmed, the previous mode 2 is kept; the picker is then set 100
        // days ahead and confirmed, and idling lets the save finish.
        assertEquals(2, calendar.getIdentifyModelValue());
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_YEAR, 100);
        CalendarDateDialog picker = (CalendarDateDialog) ShadowDialog.getLatestDialog();
        picker.getPicker().updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calendar.getIdentifyModelValue());
        assertTrue(CalendarController.getInstance().getPregnancyManager().isPregnant());
        assertTrue(activity.isFinishing());
    }
}
