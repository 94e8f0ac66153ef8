/*
 * Keeps one static context, normally the application context, which three identical getters
 * return.
 */
package com.velnenex.framework.app;

import android.content.Context;

/**
 * Holds the application context for code that has none at hand. LgApplication sets it in
 * attachBaseContext; tests or other entry points may set it themselves.
 */
public class AppContextHolder {

    private static Context context;

    public static void setContext(Context ctx) {
        // A null, an Application, or a context without an application context is stored as given;
        // any other context is replaced by its application context.
        if (ctx == null || ctx instanceof android.app.Application || ctx.getApplicationContext() == null) {
            context = ctx;
        } else {
            context = ctx.getApplicationContext();
        }
    }

    public static Context getContext() {
        return context;
    }

    public static Context get() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }
}
