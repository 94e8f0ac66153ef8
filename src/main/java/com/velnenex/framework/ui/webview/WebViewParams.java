/*
 * Serializable settings for one WebViewActivity launch, built with the Builder and passed as an
 * intent extra. The fields are private and set only through the Builder, and any field not set is
 * null or false.
 */
package com.velnenex.framework.ui.webview;

import java.io.Serializable;

/**
 * What WebViewActivity shows: URL, title and display switches.
 */
public class WebViewParams implements Serializable {
    private String url;
    private String title;
    /**
     * Passed to the chrome client in WebViewActivity together with the title view.
     */
    private boolean useWebTitle;
    private boolean ignoreNight;
    private boolean refresh;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public boolean isUseWebTitle() {
        return useWebTitle;
    }

    public boolean isIgnoreNight() {
        return ignoreNight;
    }

    public boolean isRefresh() {
        return refresh;
    }

    /**
     * Every with* call writes into one shared instance and build returns that same instance, so a
     * with* call after build changes params that were already built.
     */
    public static class Builder {
        private final WebViewParams params = new WebViewParams();

        public Builder withUrl(String url) {
            params.url = url;
            return this;
        }

        public Builder withTitle(String title) {
            params.title = title;
            return this;
        }

        public Builder withUseWebTitle(boolean useWebTitle) {
            params.useWebTitle = useWebTitle;
            return this;
        }

        public Builder withIgnoreNight(boolean ignoreNight) {
            params.ignoreNight = ignoreNight;
            return this;
        }

        public Builder withRefresh(boolean refresh) {
            params.refresh = refresh;
            return this;
        }

        public WebViewParams build() {
            return params;
        }
    }
}
