/*
 * A vertical LinearLayout that keeps a refreshing flag. The flag changes only through
 * startRefresh() and stopRefresh(): startRefresh() sets it and calls the listener at once, and
 * stopRefresh() clears it without notifying anyone.
 */
package com.velnenex.framework.ui.widgets.pulltorefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Holder of a web page that may be refreshed by a pull; stopRefresh() ends the refreshing state.
 */
public class PullToRefreshLinearlayoutView extends LinearLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private boolean refreshing;
    private OnRefreshListener listener;

    public PullToRefreshLinearlayoutView(Context context) {
        this(context, null);
    }

    public PullToRefreshLinearlayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * The flag is set before the listener runs, so isRefreshing() is already true inside
     * onRefresh(). With no listener, only the flag changes.
     */
    public void startRefresh() {
        refreshing = true;
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void stopRefresh() {
        refreshing = false;
    }

    public boolean isRefreshing() {
        return refreshing;
    }
}
