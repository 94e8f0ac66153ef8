/*
 * Exercises the app's web page support inside a Robolectric Activity. MyJSBridgeUtil turns native
 * data into javascript: URLs loaded into a CustomWebView and hands the same data to registered
 * BridgeCallbacks. OldWebViewProtocol acts on xiyu: commands by changing the title, a LoadingView
 * and the web view. McWebViewChromeClient handles progress, titles, alerts, geolocation prompts
 * and file choosing, and WebViewActivity registers its web view with ProtocolUIManager. The bridge
 * is a singleton, so callbacks stay registered across tests until they are removed.
 */
package com.velnenex.framework.ui.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.framework.ui.common.BridgeCallback;
import com.velnenex.framework.ui.photo.PhotoActivity;
import com.velnenex.framework.ui.protocol.ProtocolUIManager;
import com.velnenex.framework.ui.views.LoadingView;
import com.velnenex.framework.ui.webview.protocol.OldWebViewProtocol;
import com.velnenex.framework.ui.widgets.pulltorefreshview.CustomWebView;
import com.velnenex.framework.ui.widgets.pulltorefreshview.PullToRefreshLinearlayoutView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The JS bridge, the old xiyu:// page commands and the chrome client of the app's web pages. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    private Activity activity;
    private CustomWebView webView;
    private LoadingView loadingView;
    private TextView title;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before any view is built, since the classes under test may read the application
        // context from here.
        AppContextHolder.setContext(activity.getApplication());
        webView = new CustomWebView(activity);
        loadingView = new LoadingView(activity);
        title = new TextView(activity);
    }

    @Test
    public void bridgeDispatchReachesPageAndNativeListeners() {
        final List<Object> global = new ArrayList<Object>();
        final List<Object> byId = new ArrayList<Object>();
        BridgeCallback g = new BridgeCallback() {
            public void onCallBack(Object data) {
                global.add(data);
            }
        };
        MyJSBridgeUtil bridge = MyJSBridgeUtil.getInstance();
        bridge.registerCallBack(g);
        bridge.registerCallBack(7, new BridgeCallback() {
            public void onCallBack(Object data) {
                byId.add(data);
            }
        });
        // Stores callback id 5 for the method "user/address" in the web view's bridge config;
        // dispatch reads it into the message's callback_id.
        webView.getBridgeConfig().setJssdkCallbackId("user/address", 5);

        // The leading slash is stripped from the method name, and the JSON escapes the remaining
        // slash as "user\/address". The URL is set without idling the looper, and the raw data
        // reaches both the global callback and the one registered under id 7.
        bridge.dispatchWait(webView, "/user/address", "{\"name\":\"小红\"}");
        String url = webView.getUrl();
        assertTrue(url, url.startsWith("javascript:MyJSBridge.handleMessageFromNative({"));
        assertTrue(url, url.contains("\"callback_id\":5") && url.contains("\"methodName\":\"user\\/address\"")
                && url.contains("\"type\":\"callback\"") && url.contains("小红"));
        assertEquals("{\"name\":\"小红\"}", global.get(0));
        // The callback registered under id 7 still receives the data, even though the page's
        // callback id is 5.
        assertEquals(global, byId);

        // The listener dispatch is posted to the main looper, so the looper is idled before the
        // URL is read. The message carries eventName "refresh".
        bridge.dispatchListener(webView, "/refresh", "{\"n\":1}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(webView.getUrl().contains("\"eventName\":\"refresh\""));
        // The global callback also gets listener dispatches, which brings its count to 2.
        assertEquals(2, global.size());

        // After removing the callbacks by object and by id, a further dispatch reaches neither of
        // them.
        bridge.unRegisterCallBack(g);
        bridge.unRegisterCallBack(7);
        bridge.dispatchWait(webView, "user/address", "");
        assertEquals(2, global.size());
        assertEquals(2, byId.size());
    }

    @Test
    public void oldProtocolCommands() throws Exception {
        OldWebViewProtocol protocol = new OldWebViewProtocol(activity, webView, loadingView, title);
        // The text after "title:" becomes the title, and the call returns false.
        assertFalse(protocol.handleShouldOverrideUrl(activity, "xiyu://title:经期日历"));
        assertEquals("经期日历", title.getText().toString());
        // The command spelled "starAnimation" sets the loading status.
        assertFalse(protocol.handleShouldOverrideUrl(activity, "xiyu://starAnimation"));
        assertEquals(LoadingView.STATUS_LOADING, loadingView.getStatus());
        assertFalse(protocol.handleShouldOverrideUrl(activity, "xiyu://stopAnimation"));
        assertEquals(View.GONE, loadingView.getVisibility());
        // The nodata command returns true, hides the web view and shows the no-data status.
        assertTrue(protocol.handleShouldOverrideUrl(activity, "xiyu://myTrial::nodata"));
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(LoadingView.STATUS_NODATA, loadingView.getStatus());
        // A plain page URL returns true.
        assertTrue(protocol.handleShouldOverrideUrl(activity, "http://page.example/a.html"));
        // A URL with ttid returns false and loads a rewritten URL.
        // "order.html?ttid=1?orderId=42&b=2" becomes "order.html?orderId=42&archive=0": orderId is
        // kept, ttid and b are dropped and archive=0 is added.
        assertFalse(protocol.handleShouldOverrideUrl(activity, "http://shop.example/order.html?ttid=1?orderId=42&b=2"));
        assertEquals("http://shop.example/order.html?orderId=42&archive=0", webView.getUrl());

        // The payload after "xiyu::success::" is URL-encoded JSON. Success shows the web view
        // again and posts its message as a toast, which needs the looper idled. The activity stays
        // open.
        String ok = URLEncoder.encode("{\"code\":1002,\"message\":\"领取成功\"}", "UTF-8");
        assertFalse(protocol.handleShouldOverrideUrl(activity, "xiyu::success::" + ok));
        assertEquals(View.VISIBLE, webView.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        String fail = URLEncoder.encode("{\"code\":3,\"message\":\"已失效\"}", "UTF-8");
        // A failure payload finishes the activity.
        assertFalse(protocol.handleShouldOverrideUrl(activity, "xiyu::failure::" + fail));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chromeClientProgressTitleAlertAndGeolocation() {
        // The chrome client reads this client's error flag when progress reaches 100.
        McWebViewClient client = new McWebViewClient(activity, null);
        PullToRefreshLinearlayoutView pull = new PullToRefreshLinearlayoutView(activity);
        ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        McWebViewChromeClient chrome = new McWebViewChromeClient(activity, client, webView, loadingView, pull, bar, true, title);

        loadingView.setStatus(activity, LoadingView.STATUS_LOADING);
        pull.startRefresh();
        // Below 100 the bar is shown with the given progress.
        chrome.onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        // At 100 the bar is hidden, the loading view is gone and the pull refresh stops.
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertEquals(View.GONE, loadingView.getVisibility());
        assertFalse(pull.isRefreshing());

        // With the error flag set, reaching 100 hides the web view and shows the retry message
        // instead.
        client.setError(true);
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals("加载失败，请点击重试~", loadingView.getMessage());

        chrome.onReceivedTitle(webView, "帮助中心");
        // A title that is a URL leaves the earlier title in place.
        chrome.onReceivedTitle(webView, "http://page.example/help");
        assertEquals("帮助中心", title.getText().toString());

        // onJsAlert returns false for this alert.
        assertFalse(chrome.onJsAlert(webView, "http://page.example", "hi", new JsResult() {
            public void cancel() {
            }

            public void confirm() {
            }
        }));

        final List<String> answers = new ArrayList<String>();
        GeolocationPermissionsCallback cb = new GeolocationPermissionsCallback() {
            public void invoke(String origin, boolean allow, boolean retain) {
                answers.add(origin + ":" + allow + ":" + retain);
            }
        };
        // The prompt shows the origin followed by the request text. Its positive button answers
        // allow true and retain false; cancelling answers allow false once the looper is idled.
        chrome.onGeolocationPermissionsShowPrompt("http://map.example", cb);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("http://map.example 请求获取您的位置信息", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        chrome.onGeolocationPermissionsShowPrompt("http://map.example", cb);
        ShadowAlertDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[http://map.example:true:false, http://map.example:false:false]", answers.toString());
    }

    @Test
    public void fileChooserDeliversPickedPhotoOrNull() throws Exception {
        McWebViewChromeClient chrome = new McWebViewChromeClient(activity);
        final List<Object> received = new ArrayList<Object>();
        // openFileChooser starts PhotoActivity, which in turn asks for ACTION_GET_CONTENT. The
        // picked URI goes to this callback and PhotoActivity finishes.
        chrome.openFileChooser(new ValueCallback<Uri>() {
            public void onReceiveValue(Uri uri) {
                received.add(uri);
            }
        }, "image/*", "");
        PhotoActivity photo = startPhotoActivity();
        // A real PNG is written first, so the URI handed back points at an existing file.
        File image = new File(activity.getCacheDir(), "pick.png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Uri chosen = (Uri) received.get(0);
        assertTrue(new File(chosen.getPath()).isFile());
        assertTrue(photo.isFinishing());

        final List<Object> arrays = new ArrayList<Object>();
        // onShowFileChooser returns true. A cancelled pick delivers exactly one null array.
        assertTrue(chrome.onShowFileChooser(webView, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] uris) {
                arrays.add(uris);
            }
        }, null));
        PhotoActivity second = startPhotoActivity();
        shadowOf(second).receiveResult(shadowOf(second).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals(1, arrays.size());
        assertNull(arrays.get(0));
    }

    @Test
    public void webViewActivityShowsPageAsTopWebView() {
        WebViewActivity.enterActivity(activity, WebViewParams.newBuilder().withUrl("http://page.example/protocol.html")
                .withTitle("用户协议").withUseWebTitle(true).build());
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The activity is built from the intent that enterActivity started, so it receives the URL
        // and title set in WebViewParams.
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, started).setup();
        WebViewActivity page = controller.get();
        assertEquals("http://page.example/protocol.html", page.getWebView().getUrl());
        // While the page is alive its web view is the top one; after destroy it no longer is.
        assertTrue(ProtocolUIManager.getInstance().getTopWebView() == page.getWebView());
        controller.destroy();
        assertTrue(ProtocolUIManager.getInstance().getTopWebView() != page.getWebView());
    }

    /**
     * Takes the next activity the test activity started, checks that it is PhotoActivity and
     * builds it from that intent so its extras arrive.
     */
    private PhotoActivity startPhotoActivity() {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(PhotoActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PhotoActivity.class, started).setup().get();
    }
}
