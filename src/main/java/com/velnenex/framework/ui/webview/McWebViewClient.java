/*
 * Web view client that passes each navigation URL to OldWebViewProtocol and tracks an error flag
 * per load: onPageStarted clears it, onReceivedError sets it, and onPageFinished records the URL
 * in WebCacheHelper only when no error was reported. Other code can read or reset the flag through
 * isError and setError.
 */
package com.velnenex.framework.ui.webview;

import android.app.Activity;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.velnenex.framework.ui.webview.cache.WebCacheHelper;
import com.velnenex.framework.ui.webview.protocol.OldWebViewProtocol;

/**
 * WebViewClient of the app's web pages: hands command URLs to OldWebViewProtocol and remembers
 * whether the last load failed.
 */
public class McWebViewClient extends WebViewClient {
    private final Activity activity;
    private final OldWebViewProtocol protocol;
    private boolean error;

    public McWebViewClient(Activity activity, OldWebViewProtocol protocol) {
        this.activity = activity;
        this.protocol = protocol;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    /**
     * With no protocol this returns false, so the web view loads every URL itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // The protocol answers false for a handled command: the web view must not load it.
        return protocol != null && !protocol.handleShouldOverrideUrl(activity, url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, android.graphics.Bitmap favicon) {
        // The flag is reset for each load, so an earlier failure does not block caching of this
        // page.
        error = false;
        super.onPageStarted(webView, url, favicon);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // Only a load without a reported error is marked as cached, so hasCache becomes true just
        // for pages that finished cleanly.
        if (!error) {
            WebCacheHelper.getInstance().putCache(url);
        }
        super.onPageFinished(webView, url);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        error = true;
        super.onReceivedError(webView, errorCode, description, failingUrl);
    }
}
