/*
 * Checks that QaTestController sends device info, serial reports and recorded events to a local
 * BackendServer only when the ConfigManager flag is on and a QaTestConfig has been set. setUp
 * starts the server and points HostConfig at it before any controller is made. tearDown turns the
 * flag off, stops the server and clears the server property, so the next test starts from
 * defaults. Sends are checked by polling, so waitFor must reach each path's count before the
 * recorded payloads are read.
 */
package com.velnenex.framework.qatest;

import android.content.Context;

import com.google.gson.JsonObject;
import com.velnenex.framework.config.ConfigManager;
import com.velnenex.framework.http.api.HostConfig;
import com.velnenex.framework.statistics.EventType;
import com.velnenex.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** QA telemetry reaches the server's qa-test paths only when enabled outside release mode. */
@RunWith(RobolectricTestRunner.class)
public class QaTestControllerTest {
    private BackendServer server;
    private Context ctx;

    @Before
    public void setUp() {
        server = BackendServer.start();
        // The controllers build their URLs from HostConfig, so this must run before any controller
        // sends.
        HostConfig.setServer(server.baseUrl());
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The flag is held by the ConfigManager singleton and outlives this test, so it is
        // switched off here.
        ConfigManager.getInstance(ctx).setQaTestEnabled(false);
        server.stop();
        System.clearProperty(HostConfig.SERVER_PROPERTY);
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), and stops as soon as the count is reached.
     * The assert then needs the count to be exact, so a second bi.do post gives 2 and fails.
     */
    private void waitFor(String name, int count) throws InterruptedException {
        for (int i = 0; i < 100 && server.qaCount(name) < count; i++) {
            Thread.sleep(50);
        }
        assertEquals(name, count, server.qaCount(name));
    }

    /**
     * A minimal payload with one "event" key; the server records it under "params".
     */
    private static HashMap<String, Object> event(String key) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("event", key);
        return map;
    }

    @Test
    public void sendsToQaPathsOnlyWhenEnabled() throws Exception {
        // switched off: nothing is sent
        ConfigManager.getInstance(ctx).setQaTestEnabled(false);
        // The flag is off, so none of these three calls may reach the server even though a config
        // is set.
        QaTestController off = new QaTestController();
        off.setConfig(new QaTestConfig());
        off.uploadDeviceInfo(ctx);
        off.reportSerial(ctx, event("a"));
        off.recordEvent(ctx, event("b"), EventType.TYPE_EVENT, "/page/home");
        // release build (the host's default): the controller disables itself
        ConfigManager.getInstance(ctx).setQaTestEnabled(true);
        // The flag is on but no QaTestConfig is set; these calls must add nothing either.
        QaTestController release = new QaTestController();
        release.uploadDeviceInfo(ctx);
        release.reportSerial(ctx, event("c"));
        release.recordEvent(ctx, event("d"), EventType.TYPE_EVENT, "/page/home");

        // Only this controller has both the flag and a config.
        QaTestController on = new QaTestController();
        on.setConfig(new QaTestConfig());
        on.uploadDeviceInfo(ctx);
        on.reportSerial(ctx, event("serial"));
        on.recordEvent(ctx, event("bi"), EventType.TYPE_EVENT, "/page/home");
        // TYPE_FRAGMENT goes to homepage.do while TYPE_EVENT goes to bi.do, so the event type
        // picks the path.
        on.recordEvent(ctx, event("page"), EventType.TYPE_FRAGMENT, "/page/home");
        waitFor("pkg_info.do", 1);
        waitFor("umeng.do", 1);
        waitFor("bi.do", 1);
        waitFor("homepage.do", 1);
        // Passing null totals every qa path. The result of 4 matches this controller's four calls.
        assertEquals(4, server.qaCount(null));

        JsonObject pkg = server.qaEvents("pkg_info.do").get(0).getAsJsonObject("params");
        // Device-info params carry the context's package name.
        assertEquals(ctx.getPackageName(), pkg.get("packageName").getAsString());
        JsonObject serial = server.qaEvents("umeng.do").get(0).getAsJsonObject("params");
        assertEquals("serial", serial.get("event").getAsString());
        // The serial report adds platform "android" next to the caller's own event key.
        assertEquals("android", serial.get("platform").getAsString());
        JsonObject bi = server.qaEvents("bi.do").get(0);
        assertEquals("/page/home", bi.getAsJsonObject("params").get("path").getAsString());
        // The homepage event is sent as a GET and still carries its event parameter.
        assertEquals("GET", server.qaEvents("homepage.do").get(0).get("method").getAsString());
        assertTrue(server.qaEvents("homepage.do").get(0).getAsJsonObject("params").has("event"));
    }
}
