/*
 * Extends the SDK's WebView only to carry a BridgeConfig, a table from native method name to the
 * callback id the page registered for it.
 */
package com.velnenex.framework.ui.widgets.pulltorefreshview;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's web view; carries the JS bridge's callback ids per method.
 */
public class CustomWebView extends WebView {
    /**
     * Each view owns its own table, created with the view, so ids stored through one view are not
     * seen by another.
     */
    private final BridgeConfig bridgeConfig = new BridgeConfig();

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BridgeConfig getBridgeConfig() {
        return bridgeConfig;
    }

    /** Callback ids the page registered for native methods (0 = none). */
    public static class BridgeConfig {
        private final Map<String, Integer> callbackIds = new HashMap<String, Integer>();

        /**
         * A second id for the same method replaces the first. The setter and getter share the
         * object's lock, so the map is only touched under it.
         */
        public synchronized void setJssdkCallbackId(String methodName, int callbackId) {
            callbackIds.put(methodName, callbackId);
        }

        /**
         * An unknown method name reads as 0, and a stored 0 reads the same way, so the two cannot
         * be told apart.
         */
        public synchronized int getJssdkCallbackId(String methodName) {
            Integer id = callbackIds.get(methodName);
            return id == null ? 0 : id;
        }
    }
}
