/*
 * Runs PatchApkManager with HostConfig pointed at a BackendServer stub. applyPatch downloads the
 * patch, copies it to patch-tinker/patch_signed.zip in the files dir, and removes the temporary
 * copy from patch-tmp. It records the patch as valid, so needsDownload turns false and later calls
 * skip the download.
 */
package com.velnenex.framework.patch;

import android.content.Context;

import com.velnenex.framework.http.api.HostConfig;
import com.velnenex.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The patch is downloaded from the server once, copied into patch-tinker and recorded valid. */
@RunWith(RobolectricTestRunner.class)
public class PatchApkManagerTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
        HostConfig.setServer(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(HostConfig.SERVER_PROPERTY);
    }

    @Test
    public void applyPatchDownloadsOnceAndRecordsValid() {
        Context ctx = RuntimeEnvironment.getApplication();
        PatchApkManager manager = PatchApkManager.getInstance();
        manager.init(ctx);
        // The copied file must be 3000 bytes long, the size named in the download address.
        PatchInfo info = new PatchInfo("md5", "7", "http://patch.example/patch/p7.zip?size=3000", "period");
        assertTrue(manager.needsDownload(info));

        assertTrue(manager.applyPatch(ctx, info));
        File patch = new File(ctx.getFilesDir(), "patch-tinker/patch_signed.zip");
        assertEquals(3000, patch.length());
        assertFalse(new File(ctx.getFilesDir(), "patch-tmp/p7.zip").exists());
        assertFalse(manager.needsDownload(info));

        // recorded valid: a second call downloads nothing
        assertTrue(patch.delete());
        assertTrue(manager.applyPatch(ctx, info));
        assertFalse(patch.exists());

        // a download that fails is not recorded
        PatchInfo missing = new PatchInfo("md5", "8", "http://patch.example/nothing/p8.zip", "period");
        assertFalse(manager.applyPatch(ctx, missing));
        assertTrue(manager.needsDownload(missing));
    }
}
