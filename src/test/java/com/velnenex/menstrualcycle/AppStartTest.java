/*
 * Checks the start of TestMcApplication against a local BackendServer. The reminder receiver must
 * be registered, the account module must subscribe to EventBus, and the launcher MainActivity must
 * forward to home. The switch ("door") config and the profile, both fetched in the background,
 * must reach their caches. A spy LoginDoorHandler, placed in the handler's static instance by
 * reflection, records which switched-on protocols are dispatched. Smaller tests cover home
 * surviving recreation and AccountRouter answering through the protocol table.
 */
package com.velnenex.menstrualcycle;

import static com.velnenex.menstrualcycle.ShellTestSupport.app;
import static com.velnenex.menstrualcycle.ShellTestSupport.signIn;
import static com.velnenex.menstrualcycle.ShellTestSupport.startServer;
import static com.velnenex.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.meiyou.framework.summer.ProtocolInterpreter;
import com.velnenex.account.login.LoginDoorHandler;
import com.velnenex.account.login.LoginManager;
import com.velnenex.account.protocol.AccountRouterStub;
import com.velnenex.menstrualcycle.application.McApplication;
import com.velnenex.menstrualcycle.application.McApplicationController;
import com.velnenex.menstrualcycle.data.InviteEvaluateCache;
import com.velnenex.menstrualcycle.data.UserInfoCache;
import com.velnenex.menstrualcycle.protocol.DoorProtocolImpl;
import com.velnenex.menstrualcycle.receiver.ReminderReceiver;
import com.velnenex.menstrualcycle.ui.HomeActivity;
import com.velnenex.stubs.server.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The app starts, the welcome screen fetches the switches and the profile and opens home. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMcApplication.class)
public class AppStartTest {
    /**
     * Started before and stopped after every test; only startWelcomeAndHome signs in against it.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startWelcomeAndHome() throws Exception {
        assertTrue(app() instanceof McApplication);
        boolean reminderReceiver = false;
        // Scans every receiver registered on the application for a ReminderReceiver whose filter
        // includes action "1017"; |= keeps the flag true once any wrapper matches.
        for (ShadowApplication.Wrapper w : shadowOf((android.app.Application) app()).getRegisteredReceivers()) {
            BroadcastReceiver r = w.getBroadcastReceiver();
            reminderReceiver |= r instanceof ReminderReceiver && w.getIntentFilter().hasAction("1017");
        }
        assertTrue("ReminderReceiver registered", reminderReceiver);

        signIn(server, "13800000001", "小红");
        // the account module is started and hears the door: switched-on login protocols reach its handler
        waitFor("LoginManager.init", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EventBus.getDefault().isRegistered(LoginManager.getInstance());
            }
        });
        final List<String> dispatched = new ArrayList<>();
        // The spy records protocol names in dispatch order and then calls the normal handler, so
        // the app behaves as it would without the spy.
        setDoorHandler(new LoginDoorHandler() {
            @Override
            public void dispatch(Context context, String protocol, JSONObject args, boolean isLeave) {
                dispatched.add(protocol);
                super.dispatch(context, protocol, args, isLeave);
            }
        });
        // MainActivity finishes during setup and starts home; that intent is kept so home can be
        // built from it later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(main.get().isFinishing());
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        // The door config arrives in the background, so the status of dym_invite_evaluate is
        // polled until it is on; only then is its value read for the button text.
        waitFor("door config", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new DoorProtocolImpl().getStatus(app(), "dym_invite_evaluate", false);
            }
        });
        assertEquals("去评价", new DoorProtocolImpl().getValue(app(), "dym_invite_evaluate").optString("button_text"));
        waitFor("door dispatch", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dispatched.contains("union_login");
            }
        });
        // union_login must have been dispatched and last_login_popup must not have been; nulling
        // the static instance afterwards removes the spy, so no later code reaches it.
        assertFalse(dispatched.contains("last_login_popup"));
        setDoorHandler(null);
        // The invite cache and the profile nickname are filled by separate background work, so
        // each one is awaited on its own.
        waitFor("invite cache", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "去评价".equals(InviteEvaluateCache.getButtonText());
            }
        });
        waitFor("profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "小红".equals(UserInfoCache.getInstance(app()).getNickname());
            }
        });

        // Built from the intent MainActivity started, so home receives the same extras; a non-null
        // frame container shows its layout was inflated.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertTrue(home.findViewById(R.id.homeFrameContainer) != null);
        // the dagger graph of module.conf was built at start
        McApplicationController.getInstance().inject(home);
    }

    /** Home recreated (e.g. on rotation) keeps its one restored calendar. */
    @Test
    public void homeRecreatedKeepsOneCalendar() {
        // After recreate(), idling the main looper lets fragment restoration finish; a count of
        // exactly one shows the restored calendar was not added a second time.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, home.get().getSupportFragmentManager().getFragments().size());
    }

    /** The login screen's questions to the app (AccountRouter) go through the protocol table. */
    @Test
    public void accountRouterAnswersTheLoginScreen() {
        // The stub comes from ProtocolInterpreter rather than a constructor, so the registered
        // implementation is the one tested; home is started from the application context, which is
        // where its intent is read back.
        AccountRouterStub router = ProtocolInterpreter.getDefault().create(AccountRouterStub.class);
        assertTrue("a fresh install is a first start", router.isAppFistStart());
        router.jumpToHomeActivity();
        Intent next = shadowOf((android.app.Application) app()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Writes LoginDoorHandler's private static instance field directly; passing null clears it.
     */
    private static void setDoorHandler(LoginDoorHandler handler) throws Exception {
        Field f = LoginDoorHandler.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, handler);
    }
}
