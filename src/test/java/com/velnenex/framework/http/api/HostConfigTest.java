package com.velnenex.framework.http.api;

import com.velnenex.calendar.api.ApiPath;
import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.framework.qatest.QaTestUrl;
import com.velnenex.period.base.e.ApiEndpoint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The host setting: app.server moves every server URL to one address; unset, URLs stay. */
@RunWith(RobolectricTestRunner.class)
public class HostConfigTest {

    @After
    public void tearDown() {
        HostConfig.setServer(null);
    }

    @Test
    public void serverSettingReplacesTheHostOfEveryApi() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        HostConfig.setServer(null);
        assertEquals("http://test-users.example/v2/logins", ApiEndpoint.LOGIN.getUrl());
        assertEquals("http://qa-test.example/qa-test/bi.do", QaTestUrl.BI_URL.getUrl());

        HostConfig.setServer("http://127.0.0.1:8123/");
        assertEquals("http://127.0.0.1:8123", System.getProperty("app.server").replaceAll("/$", ""));
        assertEquals("http://127.0.0.1:8123/v2/logins", ApiEndpoint.LOGIN.getUrl());
        assertEquals("http://127.0.0.1:8123/diary_node_get", ApiEndpoint.DIARY_NODE_GET.getUrl());
        assertEquals("http://127.0.0.1:8123/qa-test/bi.do", QaTestUrl.BI_URL.getUrl());
        assertEquals("http://127.0.0.1:8123/01/tips/client?tips_id=4539&keys=YOUR_TIPS_KEY", ApiPath.tipsClientById.getUrl());
        assertEquals("http://127.0.0.1:8123/v2/baby_shit", ApiPath.babyShit.getUrl());
        assertEquals("http://127.0.0.1:8123/a?b=1", HostConfig.resolve("https://other.example:8443/a?b=1"));
        assertEquals("file:///android_asset/a.html", HostConfig.resolve("file:///android_asset/a.html"));
        assertEquals(1, ApiEndpoint.LOGIN.getMethod());
    }
}
