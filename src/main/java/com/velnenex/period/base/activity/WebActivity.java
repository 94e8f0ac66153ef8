/*
 * Starts the framework's WebViewActivity for a URL from the application context. A null or empty
 * title turns on the builder's use-web-title option.
 */
package com.velnenex.period.base.activity;

import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.framework.ui.webview.WebViewActivity;
import com.velnenex.framework.ui.webview.WebViewParams;

/**
 * Opens a web page in the app's web screen (WebViewActivity).
 */
public class WebActivity {
    public static void entryActivity(String title, String url) {
        WebViewActivity.enterActivity(AppContextHolder.getContext(), WebViewParams.newBuilder()
                .withUrl(url).withTitle(title).withUseWebTitle(title == null || title.length() == 0).build());
    }
}
