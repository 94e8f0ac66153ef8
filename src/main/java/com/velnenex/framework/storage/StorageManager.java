package com.velnenex.framework.storage;

import android.content.Context;

/**
 * Holds the context the context-free stores (StorageHelper) write with.
 */
public class StorageManager {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        if (context == null) {
            return com.velnenex.framework.app.AppContextHolder.getContext();
        }
        return context;
    }
}
