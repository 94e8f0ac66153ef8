/*
 * A lazily created shared instance that holds a context and reads the debug flag and the product
 * environment from it, plus a QA test switch kept in memory. The first getInstance call needs a
 * non-null context; later calls rebind the instance to the caller's application context.
 */
package com.velnenex.framework.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.velnenex.framework.ui.base.LgApplication;

/**
 * Build and environment flags. Debug follows the application's debuggable flag; the product
 * (formal server) environment follows LgApplication.isProduct().
 */
public class ConfigManager {

    private static ConfigManager instance;

    private Context context;
    /**
     * Not stored anywhere; it starts false in each process.
     */
    private boolean qaTestEnabled;

    private ConfigManager(Context context) {
        // Falls back to the given context when that context has no application context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            // A null context on the first call throws in the constructor.
            instance = new ConfigManager(context);
        } else if (context != null && context.getApplicationContext() != null) {
            // follow the current application (a new one per test run under the host)
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public boolean isDebug() {
        ApplicationInfo info = context.getApplicationInfo();
        // True when the app is built debuggable; missing application info counts as release.
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isRelease() {
        return !isDebug();
    }

    public boolean isReleaseMode() {
        return isRelease();
    }

    public boolean isProduct() {
        // Only an LgApplication can answer; any other context counts as product, so isTestEnv is
        // then false.
        if (context instanceof LgApplication) {
            return ((LgApplication) context).isProduct();
        }
        return true;
    }

    public boolean isTestEnv() {
        return !isProduct();
    }

    public boolean isQaTestEnabled() {
        return qaTestEnabled;
    }

    public void setQaTestEnabled(boolean enabled) {
        qaTestEnabled = enabled;
    }
}
