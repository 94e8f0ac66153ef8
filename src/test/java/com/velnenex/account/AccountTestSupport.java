/*
 * Test harness for the account code. It clears named singleton fields by reflection, points
 * HostConfig at a freshly started BackendServer, and pumps the Robolectric main looper while
 * waiting for conditions. WithServer ties start and stop to JUnit's before and after steps. The
 * view helpers walk a view tree to find text, fill fields or press buttons.
 */
package com.velnenex.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.framework.http.api.HostConfig;
import com.velnenex.stubs.server.BackendServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Shared steps of the account tests: fresh singletons, the stand-in server, waiting. */
public final class AccountTestSupport {
    private AccountTestSupport() {
    }

    /**
     * Pairs of class name and static field name; reset sets each field to null so a later test
     * cannot reach objects an earlier one stored there.
     */
    private static final String[][] SINGLETONS = {
            {"com.velnenex.account.prefs.UserPrefs", "instance"},
            {"com.velnenex.account.prefs.AccountConfig", "instance"},
            {"com.velnenex.account.prefs.LegacyTokenMigrator", "instance"},
            {"com.velnenex.account.http.manager.AccountManager", "instance"},
            {"com.velnenex.ui.activity.user.controller.NicknameController", "instance"},
            {"com.velnenex.ui.activity.my.binding.BindingHelper", "instance"},
            {"com.velnenex.account.login.LoginManager", "instance"},
            {"de.greenrobot.event.EventBus", "defaultInstance"},
    };

    /** New app state: singletons dropped, context holder set, server started and set as host. */
    public static BackendServer start() throws Exception {
        // Singletons are cleared before the context holder is set, and the host is set only once
        // the server is running and its base URL is known.
        reset();
        AppContextHolder.setContext(app());
        BackendServer server = BackendServer.start();
        HostConfig.setServer(server.baseUrl());
        return server;
    }

    private static void reset() throws Exception {
        for (String[] s : SINGLETONS) {
            Class<?> c;
            try {
                c = Class.forName(s[0]);
            } catch (ClassNotFoundException e) {
                continue; // not used by this test
            }
            // A listed class that exists but lacks the field throws NoSuchFieldException here and
            // fails the test.
            Field f = c.getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    public static void stop(BackendServer server) {
        HostConfig.setServer(null);
        server.stop();
    }

    /** Base of the tests that run against the stand-in: start() before each test, stop() after. */
    public abstract static class WithServer {
        protected BackendServer server;

        @org.junit.Before
        public void setUp() throws Exception {
            // The app's start task (token move, LoginManager.init) runs in the background: it is
            // let finish and its marks dropped, so it cannot race with the test.
            waitFor("app start", new Callable<Boolean>() {
                public Boolean call() {
                    // Registration of the LoginManager instance on the default EventBus is taken
                    // as the sign that the start task has finished; otherwise waitFor fails after
                    // 10 seconds.
                    return de.greenrobot.event.EventBus.getDefault().isRegistered(com.velnenex.account.login.LoginManager.getInstance());
                }
            });
            // commit writes synchronously, so the prefs file is empty before start resets the
            // singletons.
            app().getSharedPreferences(com.velnenex.account.prefs.UserPrefs.PREF_NAME, Context.MODE_PRIVATE).edit().clear().commit();
            server = start();
        }

        @org.junit.After
        public void tearDown() throws Exception {
            // Reset runs after stopping so that singletons built during this test, EventBus
            // included, are dropped before the next one.
            stop(server);
            reset();
        }
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Ten-second deadline. Each round runs the tasks queued on the main looper, checks the
        // condition, then sleeps 20 ms so background threads can progress, for up to roughly 500
        // rounds.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // Reached only on timeout; an always-false assertTrue fails with the given description.
        assertTrue("timed out waiting for " + what, false);
    }

    /** The view under root showing exactly this text, or null. */
    public static android.view.View findText(android.view.View root, String text) {
        // Pre-order depth-first search: the root is tested before its children, and contentEquals
        // matches styled CharSequence text too.
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.view.View v = findText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Waits until the activity starts the given screen and returns that intent (others skipped). */
    public static Intent started(final Activity activity, final Class<?> screen) throws Exception {
        // A one-element array lets the anonymous Callable keep the match across polls.
        final Intent[] found = {null};
        waitFor(screen.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                Intent i;
                // Drains the started-activity queue until a match. Intents for other screens are
                // consumed and cannot be read again, while those after the match stay queued.
                while (found[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null) {
                    if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                        found[0] = i;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * Throws ClassCastException if the id is not an EditText, or NullPointerException if no view
     * has it.
     */
    public static void type(Activity a, int id, String text) {
        ((android.widget.EditText) a.findViewById(id)).setText(text);
    }

    /** The first EditText under v, or clicks the Button labelled click (when given). */
    public static android.widget.EditText find(android.view.View v, String click) {
        // Does two jobs in one walk. A Button whose label equals click is pressed and the search
        // goes on, so every such button met before the first EditText is clicked. A null click
        // presses nothing.
        if (v instanceof android.widget.Button && click != null && click.contentEquals(((android.widget.Button) v).getText())) {
            v.performClick();
        } else if (v instanceof android.widget.EditText) {
            return (android.widget.EditText) v;
        } else if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.widget.EditText e = find(g.getChildAt(i), click);
                if (e != null) return e;
            }
        }
        return null;
    }
}
