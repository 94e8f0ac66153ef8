/*
 * Overlay that shows either a spinner with a message or a message alone, and hides itself for
 * status 0. setStatus maps a status code to one of a few fixed messages, and any unknown nonzero
 * code gets the retry message. The current code is kept in status so callers can read it back;
 * every path goes through showMessage or hide, which keeps status and visibility in step.
 */
package com.velnenex.framework.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Covers content while it loads, or shows why it could not be loaded.
 * Status codes: 111101 loading, 20200001 no data / failed, 30300001 no network.
 */
public class LoadingView extends LinearLayout {
    public static final int STATUS_LOADING = 111101;
    public static final int STATUS_NODATA = 20200001;
    public static final int STATUS_NONETWORK = 30300001;

    private final ProgressBar progressBar;
    private final TextView textView;
    /**
     * The last code shown; 0 before any call and after hide.
     */
    private int status;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(progressBar);
        addView(textView);
    }

    /**
     * The context argument is not read, because the text comes from literals.
     */
    public void setStatus(Context context, int status) {
        if (status == STATUS_LOADING) {
            showMessage(status, "正在加载...", true);
        } else if (status == STATUS_NONETWORK) {
            showMessage(status, "咦？网络不见了，请检查网络连接", false);
        } else if (status == STATUS_NODATA) {
            showMessage(status, "暂无数据", false);
        } else if (status == 0) {
            hide();
        } else {
            // Any other nonzero code, such as 500, lands here and shows the tap-to-retry text
            // without the spinner.
            showMessage(status, "加载失败，请点击重试~", false);
        }
    }

    public void setLoading(Context context, int status) {
        setStatus(context, status);
    }

    public void showError(int status) {
        setStatus(getContext(), status);
    }

    /**
     * Shows a message the caller supplies, with no spinner; the code is stored as given, without
     * the mapping in setStatus.
     */
    public void showErrorMessage(int status, String message) {
        showMessage(status, message, false);
    }

    private void showMessage(int status, String message, boolean loading) {
        this.status = status;
        // The spinner shows only for the loading state.
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        textView.setText(message);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        status = 0;
        setVisibility(View.GONE);
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return textView.getText().toString();
    }
}
