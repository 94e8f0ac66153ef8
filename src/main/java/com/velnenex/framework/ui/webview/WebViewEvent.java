/*
 * Event object carrying a numeric type and, for the richer types, a path, data and extra string;
 * the one-argument constructor leaves the three strings null.
 */
package com.velnenex.framework.ui.webview;

/**
 * EventBus event about a web page: type codes (1 back to app, 2 failure, 3 cid=7 page,
 * 9 / 10 page can / cannot go back, 14 / 16 bridge events with a path and data).
 */
public class WebViewEvent {
    public int type;
    public String path;
    public String data;
    public String extra;

    public WebViewEvent(int type) {
        this.type = type;
    }

    public WebViewEvent(int type, String path, String data, String extra) {
        this.type = type;
        this.path = path;
        this.data = data;
        this.extra = extra;
    }
}
