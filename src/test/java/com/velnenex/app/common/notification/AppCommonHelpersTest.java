/*
 * Robolectric tests of three common helpers: the notification tip dialog and its spacing, the GA
 * config that ModuleController builds from stored door switches when it starts, and
 * CommonImageProcessor's URL rewriting driven by the width and height request params.
 */
package com.velnenex.app.common.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import com.velnenex.app.common.controller.ModuleController;
import com.velnenex.app.common.image.CommonImageProcessor;
import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.framework.statistics.GaConfig;
import com.velnenex.framework.statistics.GaManager;
import com.velnenex.framework.ui.R;
import com.velnenex.menstrualcycle.protocol.DoorProtocolImpl;
import com.velnenex.sdk.common.http.interceptor.HttpInterceptor;
import com.velnenex.sdk.common.http.RequestParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** The notification tip, the GA config from the door, image URL rewriting. */
@RunWith(RobolectricTestRunner.class)
public class AppCommonHelpersTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
    }

    @Test
    public void notificationTipWaitsItsSpacingInHours() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationTipManager tips = NotificationTipManager.getInstance();
        tips.setSpaceTime(activity, 24);
        // A fresh app has no show time stored yet, so the first check shows the tip.
        assertTrue(tips.showTipIfNeeded(activity));
        // The dialog is found only after the main looper runs its queued tasks.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NotificationDialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.go_setting).performClick();
        assertFalse(dialog.isShowing());

        // The tip was shown moments ago, so the 24-hour spacing has not passed and no tip is
        // shown.
        assertFalse(tips.showTipIfNeeded(activity));
        // Moving the last show time 25 hours back exceeds the 24-hour spacing, so the tip shows
        // again.
        NotificationPrefUtil.saveShowTime(activity, System.currentTimeMillis() - 25L * 3600 * 1000);
        assertTrue(tips.showTipIfNeeded(activity));
    }

    @Test
    public void moduleStartBuildsGaConfigFromDoorSwitches() {
        // Stored door switches: GABatch off with a realtime event list and a repeat_time of 60,
        // GATCP on, and DICancelCollect on.
        DoorProtocolImpl.save(app, "[{\"type\":\"GABatch\",\"status\":false,\"data\":{\"realtime\":\"open_app,login\",\"repeat_time\":\"60\"}},"
                + "{\"type\":\"GATCP\",\"status\":true},{\"type\":\"DICancelCollect\",\"status\":true}]");
        ModuleController.getInstance().start();
        GaConfig config = GaManager.getInstance(app).getConfig();
        assertFalse(config.batchEnabled);
        assertTrue(config.tcpEnabled);
        assertTrue(config.cancelCollect);
        // The repeat_time of 60 from the door ends up as 60000, so it is read as seconds and kept
        // in milliseconds.
        assertEquals(60000L, config.repeatTime);
        // login is one of the comma-separated realtime events, so it counts as realtime.
        assertTrue(GaConfig.isRealtimeEvent("login"));
    }

    private static HttpInterceptor.InterceptorData request(String url) {
        // A width of 200 and a height of 100 are the sizes written into every rewritten URL.
        final Map<String, String> params = new HashMap<>();
        params.put("width", "200");
        params.put("height", "100");
        return new HttpInterceptor.InterceptorData(url, new RequestParams() {
            @Override
            public Map<String, String> getParams() {
                return params;
            }
        });
    }

    @Test
    public void imageUrlsAreRewrittenForTheImageHosts() {
        // Quality 75 becomes the q/75 part of the rewritten URLs.
        CommonImageProcessor processor = CommonImageProcessor.builder().setContext(app).setQuality(75).build();
        // An existing imageView2 query is replaced wholesale by one built from the request size
        // and quality.
        assertEquals("http://sc.imgstore.example/p/a.jpg?imageView2/2/w/200/h/100/q/75",
                processor.preprocess(request("http://sc.imgstore.example/p/a.jpg?imageView2/1/w/10")).url);
        // A trailing @300w_300h size suffix is dropped before the same query is appended.
        assertEquals("http://oss.imgstore.example/p/b.png?imageView2/2/w/200/h/100/q/75",
                processor.preprocess(request("http://oss.imgstore.example/p/b.png@300w_300h")).url);
        // small images stay as they are; avatars get a 3-minute version
        assertEquals("http://sc.imgstore.example/p/c_50_50.jpg",
                processor.preprocess(request("http://sc.imgstore.example/p/c_50_50.jpg")).url);
        String avatar = processor.preprocess(request("http://img.siteapp.example/avatar_5.jpg")).url;
        // Avatar URLs get an rx parameter appended, using ? here and & when a query is already
        // present.
        assertTrue(avatar, avatar.startsWith("http://img.siteapp.example/avatar_5.jpg?rx="));
        avatar = processor.preprocess(request("http://img.siteapp.example/avatar_6.jpg?size=big")).url;
        assertTrue(avatar, avatar.startsWith("http://img.siteapp.example/avatar_6.jpg?size=big&rx="));
    }
}
