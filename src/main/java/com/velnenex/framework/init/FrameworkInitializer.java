/*
 * Runs the one-time setup in order: app context, storage, resources, then activity tracking. Last
 * it posts FIUserEvent when the current user id is above 0, otherwise FIUserEmptyEvent.
 */
package com.velnenex.framework.init;

import android.app.Application;
import android.content.Context;

import com.velnenex.framework.account.AccountManager2;
import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.framework.event.FIUserEmptyEvent;
import com.velnenex.framework.event.FIUserEvent;
import com.velnenex.framework.lifecycle.ForegroundActivityProvider;
import com.velnenex.framework.resource.ResourceLoader;
import com.velnenex.framework.storage.StorageManager;

import de.greenrobot.event.EventBus;

/**
 * Sets up the framework parts that need the application context (once), then posts
 * FIUserEvent or FIUserEmptyEvent for the user found.
 */
public class FrameworkInitializer {

    private static final FrameworkInitializer instance = new FrameworkInitializer();

    private boolean initialized;

    public static FrameworkInitializer getInstance() {
        return instance;
    }

    /**
     * synchronized, so concurrent callers still run the setup only once.
     */
    public synchronized void init(Context context) {
        if (initialized || context == null) {
            return;
        }
        // Set before the steps run, so a later call returns at once even if a step below throws.
        initialized = true;
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A context set earlier is kept, not replaced.
        if (AppContextHolder.getContext() == null) {
            AppContextHolder.setContext(app);
        }
        StorageManager.init(app);
        ResourceLoader.getInstance().init(app);
        // Activity tracking starts only when the context is an Application, since only that takes
        // lifecycle callbacks.
        if (app instanceof Application) {
            ForegroundActivityProvider.getInstance().init((Application) app);
        }
        // tell listeners whether the framework starts with a signed-in user
        EventBus.getDefault().post(AccountManager2.getInstance().getUserId() > 0 ? new FIUserEvent() : new FIUserEmptyEvent());
    }
}
