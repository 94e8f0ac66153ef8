/*
 * A single process-wide holder of a Context, set by init, through which framework code reaches
 * resources and strings.
 */
package com.velnenex.framework.resource;

import android.content.Context;
import android.content.res.Resources;

/**
 * Gives framework code the app's resources once init has run.
 */
public class ResourceLoader {

    private static final ResourceLoader instance = new ResourceLoader();

    private Context context;

    public static ResourceLoader getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context is preferred, and the passed context is the fallback when
        // getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Resources getResources() {
        // Before init has run this returns null rather than throwing.
        return context == null ? null : context.getResources();
    }

    public String getString(int id) {
        // There is no null check here, so init must have run before getString is called.
        return context.getString(id);
    }
}
