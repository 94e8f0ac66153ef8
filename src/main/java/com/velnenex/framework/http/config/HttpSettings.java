/*
 * Static holders for the app's HTTP context and handler; both stay null until init and setHandler
 * are called.
 */
package com.velnenex.framework.http.config;

import android.content.Context;

import com.velnenex.framework.ui.http.DefaultHttpHandler;

/**
 * HTTP settings of the app: the context and the handler the app registers.
 */
public class HttpSettings {

    private static Context context;
    private static DefaultHttpHandler handler;

    public static void init(Context ctx) {
        // Only the application context is kept; a null argument clears it.
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static void setHandler(DefaultHttpHandler httpHandler) {
        handler = httpHandler;
    }

    public static DefaultHttpHandler getHandler() {
        return handler;
    }

    public static Context getContext() {
        return context;
    }
}
