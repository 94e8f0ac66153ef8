/*
 * Singleton index of fully loaded page URLs, kept in private SharedPreferences: putCache stores
 * the URL as a key with the current time, and hasCache checks only whether that key exists.
 * WebViewCacheManager clears the same file by name.
 */
package com.velnenex.framework.ui.webview.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnenex.framework.app.AppContextHolder;

/**
 * Remembers which page URLs loaded completely, so their cached copy can be shown offline.
 */
public class WebCacheHelper {
    /**
     * Package-visible so that WebViewCacheManager can clear this file.
     */
    static final String PREFS = "webview_cache_index";
    private static final WebCacheHelper INSTANCE = new WebCacheHelper();

    public static WebCacheHelper getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        Context context = AppContextHolder.getContext();
        // Null when no application context is available, in which case putCache skips the write
        // and hasCache answers false.
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void putCache(String url) {
        SharedPreferences prefs = prefs();
        if (prefs != null && url != null) {
            prefs.edit().putLong(url, System.currentTimeMillis()).apply();
        }
    }

    public boolean hasCache(String url) {
        SharedPreferences prefs = prefs();
        return prefs != null && url != null && prefs.contains(url);
    }
}
