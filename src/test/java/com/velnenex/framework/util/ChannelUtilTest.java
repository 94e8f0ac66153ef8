/*
 * Checks how ChannelUtil picks the app's channel and builds the encoded device-info string under
 * Robolectric. With the debuggable flag set, the registered default wins. Otherwise an empty
 * META-INF entry in the APK named by sourceDir supplies the channel, and a resolved value outlives
 * the in-memory cache. setUp resets the static cache, the default and the flags, so no test
 * inherits another's channel.
 */
package com.velnenex.framework.util;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Base64;

import com.velnenex.framework.app.AppContextHolder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The channel (debug default, APK entry, cache) and the device-info string. */
@RunWith(RobolectricTestRunner.class)
public class ChannelUtilTest {

    /**
     * Registered as the default in setUp; the tests only compare against it verbatim and rely on
     * nothing inside it.
     */
    private static final String DEFAULT = "0130100111100000";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Gives the shared context holder the same application whose ApplicationInfo the tests
        // edit, so both see one set of flags and one sourceDir.
        AppContextHolder.setContext(app);
        // The static channel field is the memory cache; nulling it by reflection makes every test
        // resolve afresh instead of reusing a value from an earlier test.
        Field channel = ChannelUtil.class.getDeclaredField("channel");
        channel.setAccessible(true);
        channel.set(null, null);
        ChannelUtil.setDefaultChannel(DEFAULT);
        // Clearing FLAG_DEBUGGABLE makes the non-debug path the baseline; only the first test sets
        // the flag again.
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
    }

    @Test
    public void debugBuildUsesTheDefaultChannel() throws Exception {
        // With the flag set, even an APK that carries a channel entry is ignored, and getChannel
        // is expected to give the separate value "1111" rather than the default.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        app.getApplicationInfo().sourceDir = apkWithChannel("xiaomi");
        assertEquals(DEFAULT, ChannelUtil.resolveChannel(app));
        assertEquals("1111", ChannelUtil.getChannel(app));
    }

    @Test
    public void channelComesFromTheApkAndIsKept() throws Exception {
        app.getApplicationInfo().sourceDir = apkWithChannel("xiaomi_2");
        assertEquals("xiaomi_2", ChannelUtil.resolveChannel(app));

        // saved with the version code: read back without the APK after the memory cache is gone
        app.getApplicationInfo().sourceDir = null;
        // sourceDir is now null and the cache is emptied again, so the second answer can only come
        // from the saved copy.
        Field channel = ChannelUtil.class.getDeclaredField("channel");
        channel.setAccessible(true);
        channel.set(null, null);
        assertEquals("xiaomi_2", ChannelUtil.resolveChannel(app));
    }

    @Test
    public void noApkPathGivesTheDefaultAndADeviceInfoString() throws Exception {
        // No sourceDir means there is no APK to scan, so resolution falls back to the default.
        app.getApplicationInfo().sourceDir = null;
        assertEquals(DEFAULT, ChannelUtil.resolveChannel(app));

        // The string is Base64 without line wraps over UTF-8 JSON; the test decodes it to check
        // os, channelid and that a uid key exists.
        String info = ChannelUtil.getEncryptedDeviceInfo(app);
        JSONObject json = new JSONObject(new String(Base64.decode(info, Base64.NO_WRAP), "UTF-8"));
        assertEquals("2", json.getString("os"));
        assertEquals("1111", json.getString("channelid"));
        assertTrue(json.has("uid"));
        // stripChannelFields takes and returns the same encoding, dropping channelid while keeping
        // other keys such as os.
        JSONObject stripped = new JSONObject(new String(Base64.decode(ChannelUtil.stripChannelFields(info), Base64.NO_WRAP), "UTF-8"));
        assertTrue(!stripped.has("channelid") && stripped.has("os"));
    }

    /**
     * Builds a throwaway APK-shaped zip with an empty manifest and an empty
     * META-INF/cztchannel_<channel> entry, so only the entry name carries the channel: for
     * "xiaomi_2" the entry is META-INF/cztchannel_xiaomi_2 and xiaomi_2 is expected back.
     */
    private String apkWithChannel(String channel) throws Exception {
        File apk = File.createTempFile("app", ".apk");
        apk.deleteOnExit();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.closeEntry();
        zip.putNextEntry(new ZipEntry("META-INF/cztchannel_" + channel));
        zip.closeEntry();
        zip.close();
        return apk.getAbsolutePath();
    }
}
