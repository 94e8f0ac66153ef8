/*
 * Activity that builds its layout in code from the WebViewParams in its intent: a title, a
 * horizontal progress bar, the loading view, and a pull-to-refresh container that holds the web
 * view. It wires OldWebViewProtocol into McWebViewClient and hands the chrome client the views it
 * updates. The web view is registered with ProtocolUIManager for the activity's lifetime and
 * removed again in onDestroy. Back presses walk the page history before closing the activity.
 */
package com.velnenex.framework.ui.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnenex.framework.ui.protocol.ProtocolUIManager;
import com.velnenex.framework.ui.views.LoadingView;
import com.velnenex.framework.ui.webview.protocol.OldWebViewProtocol;
import com.velnenex.framework.ui.widgets.pulltorefreshview.CustomWebView;
import com.velnenex.framework.ui.widgets.pulltorefreshview.PullToRefreshLinearlayoutView;

/**
 * Shows one web page (WebViewParams) with a title bar, a progress bar and the loading view.
 */
public class WebViewActivity extends Activity {
    /**
     * Intent extra key under which enterActivity stores the Serializable params.
     */
    static final String KEY_PARAMS = "webview_params";

    private CustomWebView webView;
    private TextView titleView;

    public static void enterActivity(Context context, WebViewParams params) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(KEY_PARAMS, params);
        // Starting an activity from a non-activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebViewParams params = (WebViewParams) getIntent().getSerializableExtra(KEY_PARAMS);
        // Missing params fall back to an empty builder result with no URL and no title, which
        // leads to the no-data state below.
        if (params == null) {
            params = WebViewParams.newBuilder().build();
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        titleView.setPadding(pad, pad, pad, pad);
        // A null title shows as empty text.
        titleView.setText(params.getTitle() == null ? "" : params.getTitle());
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // A max of 100 expresses progress as a percentage.
        progressBar.setMax(100);
        LoadingView loadingView = new LoadingView(this);
        PullToRefreshLinearlayoutView pullView = new PullToRefreshLinearlayoutView(this);
        webView = new CustomWebView(this);
        pullView.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        root.addView(titleView);
        root.addView(progressBar);
        root.addView(loadingView);
        // Height 0 with weight 1 lets the pull view take all the space left below the title, the
        // progress bar and the loading view.
        root.addView(pullView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        OldWebViewProtocol protocol = new OldWebViewProtocol(this, webView, loadingView, titleView);
        McWebViewClient client = new McWebViewClient(this, protocol);
        webView.getSettings().setJavaScriptEnabled(true);
        // The client is set before loadUrl below, so the first navigation already goes through the
        // protocol.
        webView.setWebViewClient(client);
        webView.setWebChromeClient(new McWebViewChromeClient(this, client, webView, loadingView, pullView,
                progressBar, params.isUseWebTitle(), titleView));
        // Registered here and removed in onDestroy, so ProtocolUIManager holds this web view only
        // while the activity exists.
        ProtocolUIManager.getInstance().pushWebView(webView);
        // A null or empty URL shows the no-data state and hides the web view instead of loading
        // anything.
        if (!TextUtils.isEmpty(params.getUrl())) {
            loadingView.setStatus(this, LoadingView.STATUS_LOADING);
            webView.loadUrl(params.getUrl());
        } else {
            loadingView.setStatus(this, LoadingView.STATUS_NODATA);
            webView.setVisibility(View.GONE);
        }
    }

    public CustomWebView getWebView() {
        return webView;
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page history, and only when there is none does the activity
        // handle it as usual.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        ProtocolUIManager.getInstance().removeWebView(webView);
        super.onDestroy();
    }
}
