package com.velnenex.framework.ui.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.framework.config.StartupConfig;
import com.velnenex.framework.lifecycle.ForegroundActivityProvider;
import com.velnenex.framework.watcher.ActivityStackWatcher;
import com.velnenex.sdk.common.watcher.WatcherManager;
import com.velnenex.sdk.core.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Base application of the framework: publishes the app context, fills the startup config and
 * knows the current process.
 */
public abstract class LgApplication extends Application {

    private static final String TAG = "LgApplication";
    /** Process that only loads resources (LoadResActivity); it starts nothing else. */
    private static final String QUICK_START_SUFFIX = ":mini";

    private static LgApplication instance;

    protected StartupConfig startupConfig;
    private List<String> moduleNames = new ArrayList<String>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
        AppContextHolder.setContext(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContextHolder.setContext(this);
        ForegroundActivityProvider.getInstance().init(this);
        if (WatcherManager.getInstance().getWatcher(ActivityStackWatcher.NAME) == null) {
            WatcherManager.getInstance().register(ActivityStackWatcher.NAME, new ActivityStackWatcher());
        }
        initStartupConfig();
        List<String> names = getModuleNames();
        if (names != null) {
            moduleNames = names;
        }
    }

    /** Fills startupConfig; subclasses set their own slots. */
    protected void initStartupConfig() {
        startupConfig = new StartupConfig(0);
    }

    public StartupConfig getStartupConfig() {
        return startupConfig;
    }

    /** Names of the modules this application carries. */
    protected List<String> getModuleNames() {
        return new ArrayList<String>();
    }

    public List<String> getLoadedModuleNames() {
        return moduleNames;
    }

    /** True in the resource-loading process, where the full start is skipped. */
    public boolean quickStart() {
        String name = getCurProcessName(this);
        return name != null && name.endsWith(QUICK_START_SUFFIX);
    }

    public Application getApplication() {
        return this;
    }

    public static Context getContext() {
        return instance != null ? instance : AppContextHolder.getContext();
    }

    /** Formal (product) servers unless a subclass says otherwise. */
    public boolean isProduct() {
        return true;
    }

    /** Logs the state of the hot patch at start. */
    public void handleTinkerReport() {
        Logger.d(TAG, "patch report, process " + getCurProcessName(this));
    }

    public String getCurProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (name != null) {
                return name;
            }
        }
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }
}
