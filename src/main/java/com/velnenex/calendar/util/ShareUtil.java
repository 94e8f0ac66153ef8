/*
 * Opens a URL in WebViewActivity with a fixed set of options; the two Activity variants pass
 * straight through to openWebPage.
 */
package com.velnenex.calendar.util;

import android.app.Activity;
import android.content.Context;

import com.velnenex.framework.ui.webview.WebViewActivity;
import com.velnenex.framework.ui.webview.WebViewParams;

/**
 * Opens web pages (tips, explanations) in the app's web screen.
 */
public class ShareUtil {

    public static void openWebPage(Context context, String url, String title) {
        // With a null or empty title, the page's own title is shown instead.
        WebViewActivity.enterActivity(context, WebViewParams.newBuilder().withUrl(url).withTitle(title)
                .withUseWebTitle(title == null || title.length() == 0).withIgnoreNight(false).withRefresh(false).build());
    }

    public static void openUrl(Activity activity, String url) {
        openWebPage(activity, url, "");
    }

    public static void openUrlWithTitle(Activity activity, String url, String title) {
        openWebPage(activity, url, title);
    }
}
