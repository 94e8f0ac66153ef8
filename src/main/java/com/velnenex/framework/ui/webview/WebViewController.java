/*
 * Process-wide holder for a single WebViewListener that other code sets and web page handling
 * reads. A later set replaces the earlier listener, and the getter returns null until one has been
 * set.
 */
package com.velnenex.framework.ui.webview;

import android.app.Activity;

/**
 * Holds the app's web view listener (share handling of web pages).
 */
public class WebViewController {
    private static final WebViewController INSTANCE = new WebViewController();
    private WebViewListener webViewListener;

    public interface WebViewListener {
        /** Returns false when the share was handled and the page's result needs no more work. */
        boolean handleShare(Activity activity, WebViewDO webViewDO);
    }

    public static WebViewController getInstance() {
        return INSTANCE;
    }

    public WebViewListener getWebViewListener() {
        return webViewListener;
    }

    public void setWebViewListener(WebViewListener listener) {
        this.webViewListener = listener;
    }
}
