package com.velnenex.framework.ui.protocol;

import com.velnenex.framework.ui.widgets.pulltorefreshview.CustomWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the web views of the open web screens, newest last, so native code can answer the
 * page on top.
 */
public class ProtocolUIManager {
    private static final ProtocolUIManager INSTANCE = new ProtocolUIManager();
    private final List<WeakReference<CustomWebView>> webViews = new ArrayList<WeakReference<CustomWebView>>();

    public static ProtocolUIManager getInstance() {
        return INSTANCE;
    }

    public synchronized void pushWebView(CustomWebView webView) {
        removeWebView(webView);
        webViews.add(new WeakReference<CustomWebView>(webView));
    }

    public synchronized void removeWebView(CustomWebView webView) {
        for (int i = webViews.size() - 1; i >= 0; i--) {
            CustomWebView view = webViews.get(i).get();
            if (view == null || view == webView) {
                webViews.remove(i);
            }
        }
    }

    public synchronized CustomWebView getTopWebView() {
        for (int i = webViews.size() - 1; i >= 0; i--) {
            CustomWebView view = webViews.get(i).get();
            if (view != null) {
                return view;
            }
            webViews.remove(i);
        }
        return null;
    }
}
