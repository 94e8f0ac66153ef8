/*
 * Builds share Bundles from ShareContent through ImageShareParams and AudioShareParams, then
 * checks which keys each media type fills. It also saves an AccessTokenStore and loads it back
 * under a name. The ShareConfig fields are static and set inside the tests, so shareFlag, appName
 * and defaultTargetUrl stay set for any later test in the same process.
 */
package com.velnenex.framework.share.sdk.params;

import android.content.Context;
import android.os.Bundle;

import com.velnenex.framework.share.sdk.ShareConfig;
import com.velnenex.framework.share.sdk.ShareContent;
import com.velnenex.framework.share.sdk.media.MediaImage;
import com.velnenex.framework.share.sdk.media.VideoMediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Share bundles per media type, and the stored access token. */
@RunWith(RobolectricTestRunner.class)
public class ShareParamsTest {

    @Test
    public void imageAndMediaBundles() {
        // buildBundle reads these statics: cflag and appName in the bundle come from here.
        ShareConfig.shareFlag = 2;
        ShareConfig.appName = "经期助手";
        // Media type 3 with an image gives req_type 1, and the content becomes the summary. No
        // title is set, so title falls back to ShareConfig.defaultTitle.
        Bundle image = new ImageShareParams(new ShareContent().setMediaType(3).setContent("内容")
                .setImage(new MediaImage("http://img.example/a.jpg")).setTargetUrl("http://t.example/p")).buildBundle();
        assertEquals(1, image.getInt("req_type"));
        assertEquals("http://img.example/a.jpg", image.getString("imageUrl"));
        assertEquals("内容", image.getString("summary"));
        assertEquals(ShareConfig.defaultTitle, image.getString("title"));
        assertEquals(2, image.getInt("cflag"));
        assertEquals("经期助手", image.getString("appName"));

        VideoMediaItem video = new VideoMediaItem("http://v.example/1.mp4");
        video.setCoverImageUrl("http://img.example/cover.jpg");
        // Media type 4 with a video gives req_type 2. The cover becomes imageUrl, and the video
        // URL fills both audio_url and targetUrl.
        Bundle media = new ImageShareParams(new ShareContent().setMediaType(4).setTitle("视频")
                .setVideoMediaItem(video)).buildBundle();
        assertEquals(2, media.getInt("req_type"));
        assertEquals("http://img.example/cover.jpg", media.getString("imageUrl"));
        assertEquals("http://v.example/1.mp4", media.getString("audio_url"));
        assertEquals("http://v.example/1.mp4", media.getString("targetUrl"));
        assertEquals("视频", media.getString("title"));
    }

    @Test
    public void audioBundleFallsBackWithoutTarget() {
        // This is used as targetUrl when the content has none.
        ShareConfig.defaultTargetUrl = "http://app.example/";
        File local = new File("/sdcard/share.png");
        // Type 1 with only a local file and no target runs in fallback mode. It gives req_type 5,
        // an imageUrl list holding the file path, and the default target.
        AudioShareParams params = new AudioShareParams(new ShareContent().setMediaType(1)
                .setImage(new MediaImage(local)));
        Bundle b = params.buildBundle();
        assertTrue(params.isFallbackMode());
        assertEquals(5, b.getInt("req_type"));
        assertEquals(Arrays.asList(local.toString()), b.getStringArrayList("imageUrl"));
        assertEquals("http://app.example/", b.getString("targetUrl"));
        // built again, the same bundle
        Bundle again = params.buildBundle();
        assertTrue(params.isFallbackMode());
        assertEquals(5, again.getInt("req_type"));
        assertEquals(Arrays.asList(local.toString()), again.getStringArrayList("imageUrl"));

        // With a target and a network image there is no fallback. It gives req_type 1, the URL
        // goes into imageUrl and imageLocalUrl is an empty list.
        AudioShareParams net = new AudioShareParams(new ShareContent().setMediaType(1).setTitle("歌")
                .setTargetUrl("http://m.example/1").setImage(new MediaImage("http://img.example/b.jpg")));
        Bundle nb = net.buildBundle();
        assertFalse(net.isFallbackMode());
        assertEquals(1, nb.getInt("req_type"));
        assertEquals(Arrays.asList("http://img.example/b.jpg"), nb.getStringArrayList("imageUrl"));
        assertEquals("歌", nb.getString("title"));
        assertTrue(nb.getStringArrayList("imageLocalUrl").isEmpty());

        // Type 3 with a local file and a target puts the path in imageLocalUrl and leaves imageUrl
        // empty. Images are split by their source.
        Bundle lb = new AudioShareParams(new ShareContent().setMediaType(3).setTargetUrl("http://m.example/2")
                .setImage(new MediaImage(local))).buildBundle();
        assertTrue(lb.getStringArrayList("imageUrl").isEmpty());
        assertEquals(Arrays.asList(local.toString()), lb.getStringArrayList("imageLocalUrl"));
    }

    @Test
    public void accessTokenSavedLoadedAndCleared() {
        Context ctx = RuntimeEnvironment.getApplication();
        Bundle auth = new Bundle();
        auth.putString("access_token", "tok-1");
        auth.putString("expires_in", "7200");
        auth.putString("uid", "42");
        // loadFromBundle reads access_token, expires_in and uid, and save stores them under the
        // name "qq". A new store with that name reads them back; a store with another name finds
        // nothing.
        new AccessTokenStore(ctx, "qq").loadFromBundle(auth).save();

        AccessTokenStore loaded = new AccessTokenStore(ctx, "qq");
        assertTrue(loaded.hasAccessToken());
        assertEquals("tok-1", loaded.getAccessToken());
        assertEquals("42", loaded.getUid());
        assertFalse(new AccessTokenStore(ctx, "sina").hasAccessToken());
        assertEquals("7200", loaded.getExpiresIn());

        // clear removes the stored values, so a new store under "qq" has no token and a null uid.
        loaded.clear();
        AccessTokenStore cleared = new AccessTokenStore(ctx, "qq");
        assertFalse(cleared.hasAccessToken());
        assertNull(cleared.getUid());
    }
}
