package com.velnenex.framework.ui.common;

/**
 * Native listener of messages sent to the page's JS bridge.
 */
public interface BridgeCallback {
    void onCallBack(Object data);
}
