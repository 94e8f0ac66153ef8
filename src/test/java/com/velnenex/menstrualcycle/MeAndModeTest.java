package com.velnenex.menstrualcycle;

import static com.velnenex.menstrualcycle.ShellTestSupport.app;
import static com.velnenex.menstrualcycle.ShellTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.meiyou.framework.summer.ProtocolInterpreter;
import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.menstrualcycle.data.UserInfoCache;
import com.velnenex.menstrualcycle.dialog.NumberPickerDialog;
import com.velnenex.menstrualcycle.event.CalendarEvent;
import com.velnenex.menstrualcycle.protocol.CalendarRouterMainStub;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

/** J5 the "me" page and J6 the identity mode. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMcApplication.class)
public class MeAndModeTest {
    private final List<Integer> events = new ArrayList<Integer>();

    public void onEvent(CalendarEvent event) {
        events.add(event.type);
    }

    private void pick(int value) {
        NumberPickerDialog dialog = (NumberPickerDialog) ShadowDialog.getLatestDialog();
        dialog.getPicker().setValue(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mePage() throws Exception {
        EventBus.getDefault().register(this);
        try {
            MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
            assertEquals("登录后数据将同步至云端永久保存", ((TextView) my.findViewById(R.id.my_data_tip_tv)).getText().toString());

            my.findViewById(R.id.menstrual_cycle_ll).performClick();
            pick(33);
            assertEquals(33, UserInfoCache.getInstance(app()).getCycleDays());
            assertEquals("33", ((TextView) my.findViewById(R.id.menstrual_cycle_tv)).getText().toString());

            my.findViewById(R.id.menstrual_time_ll).performClick();
            pick(7);
            assertEquals(7, UserInfoCache.getInstance(app()).getPeriodDuration());
            assertEquals("7", ((TextView) my.findViewById(R.id.menstrual_time_tv)).getText().toString());
            assertTrue(events.contains(136));
            // device changes wait for the next profile upload
            assertFalse(UserInfoCache.getInstance(app()).isUploaded());

            my.findViewById(R.id.my_rmd_ll).performClick();
            assertEquals(ReminderActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
            my.findViewById(R.id.ll_my_about).performClick();
            assertEquals(AboutAppActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
            ShellTestSupport.clickText(my.getTitleBar(), "设置");
            assertEquals(SystemSettingActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
            my.findViewById(R.id.my_login_page_btn).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());

            my.findViewById(R.id.ll_my_clear_cache).performClick();
            waitFor("cache cleared", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "成功清理缓存".equals(ShadowToast.getTextOfLatestToast());
                }
            });
            // a later "me" page shows the saved lengths
            MyActivity again = Robolectric.buildActivity(MyActivity.class).setup().get();
            assertEquals("7", ((TextView) again.findViewById(R.id.menstrual_time_tv)).getText().toString());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void mePageChangeIsUploadedOnLeavingAndItsErrorShown() throws Exception {
        final BackendServer server = ShellTestSupport.startServer();
        try {
            int uid = ShellTestSupport.signIn(server, "13800000041", "小芳");
            ActivityController<MyActivity> page = Robolectric.buildActivity(MyActivity.class).setup();
            page.get().findViewById(R.id.menstrual_cycle_ll).performClick();
            pick(32);
            page.pause().stop().destroy();
            waitFor("cycle uploaded", () -> server.user("13800000041").get("menstrual_cycle").getAsInt() == 32);

            // a refused upload (revoked token) shows the answer's message
            UserPrefs.getInstance(app()).saveUser(uid, "revoked");
            page = Robolectric.buildActivity(MyActivity.class).setup();
            page.get().findViewById(R.id.menstrual_cycle_ll).performClick();
            pick(33);
            page.pause().stop().destroy();
            waitFor("error shown", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void modeChangeSwitchesCalendar() {
        CalendarRouterMainStub calendar = ProtocolInterpreter.getDefault().create(CalendarRouterMainStub.class);
        calendar.setIdentifyModelValue(0);
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_mode).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        ModeChangeActivity activity = Robolectric.buildActivity(ModeChangeActivity.class, open).setup().get();
        TextView normal = (TextView) activity.findViewById(R.id.mode_normal);
        assertTrue(normal.isSelected());
        activity.findViewById(R.id.mode_prepare).performClick();
        assertEquals(2, calendar.getIdentifyModelValue());
        assertTrue(activity.isFinishing());
    }
}
