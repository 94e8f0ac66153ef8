/*
 * Static helpers for the shell tests: start a BackendServer and point HostConfig at its base URL,
 * reach the Robolectric application, sign a server user in by writing UserPrefs directly, and
 * click a view by its text. signIn needs a server from startServer, and startServer must run
 * before any app request that should reach that server.
 */
package com.velnenex.menstrualcycle;

import static com.velnenex.account.AccountTestSupport.findText;
import static com.velnenex.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.framework.http.api.HostConfig;
import com.velnenex.stubs.server.BackendServer;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Shared steps of the app shell tests: the stand-in server, a signed-in user, waiting. */
final class ShellTestSupport {
    private ShellTestSupport() {
    }

    static BackendServer startServer() {
        BackendServer server = BackendServer.start();
        HostConfig.setServer(server.baseUrl());
        return server;
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs a new server user in on the device, as a login would; returns the user id. */
    static int signIn(BackendServer server, String phone, String nickname) throws Exception {
        // the start's one-time token migration (a background task) must not overwrite this login
        waitFor("token migration", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The callable turns true once hasWalkBingPhone does, which this method treats as
                // the end of the migration.
                return UserPrefs.getInstance(app()).hasWalkBingPhone();
            }
        });
        Thread.sleep(100);
        int uid = server.addUser(phone, "secret1", nickname);
        // Writes the uid together with the token the server issued for it, without going through
        // the login screens.
        UserPrefs.getInstance(app()).saveUser(uid, server.tokenFor(uid));
        return uid;
    }

    /** Clicks the view showing exactly this text (e.g. a dialog button). */
    static void clickText(View root, String text) {
        View found = findText(root, text);
        // Fails the test, with the text in the message, when no view under root shows it.
        assertTrue("no view with text " + text, found != null);
        found.performClick();
    }

}
