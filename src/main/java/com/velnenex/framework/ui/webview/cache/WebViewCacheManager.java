/*
 * Lazily created singleton bound to the application context. clear empties the cached-page index
 * kept by WebCacheHelper, then deletes the web view cache folders under the app's cache and data
 * directories.
 */
package com.velnenex.framework.ui.webview.cache;

import android.content.Context;

import java.io.File;

/**
 * Clears the web pages' cache: the cached-page index and the web view cache folders.
 */
public class WebViewCacheManager {
    private static WebViewCacheManager instance;
    private final Context context;

    public static synchronized WebViewCacheManager getInstance(Context context) {
        if (instance == null) {
            // The application context is stored, so the singleton does not keep the first caller's
            // activity.
            instance = new WebViewCacheManager(context.getApplicationContext());
        }
        return instance;
    }

    private WebViewCacheManager(Context context) {
        this.context = context;
    }

    public void clear() {
        context.getSharedPreferences(WebCacheHelper.PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        // The parent of the files directory is the app's data directory, where the web view
        // folders are.
        File dataDir = context.getFilesDir().getParentFile();
        delete(new File(context.getCacheDir(), "webviewCache"));
        if (dataDir != null) {
            delete(new File(dataDir, "app_webview"));
            delete(new File(dataDir, "app_tbs"));
        }
    }

    /**
     * Depth-first: children are removed before their folder, because a non-empty directory cannot
     * be deleted. A missing path lists as null and its delete simply fails.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
