/*
 * Holds one static application context; each init call replaces it, and a null argument clears it.
 */
package com.velnenex.sdk.wrapper.core;

import android.content.Context;

/**
 * Holds the application context for the sdk wrappers.
 */
public class WrapperManager {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }
}
