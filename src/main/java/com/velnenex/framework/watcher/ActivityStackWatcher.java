/*
 * A watcher that keeps the simple class names of the last two different activities seen in
 * onResume events; every other event is ignored. The argument may be the activity itself or a
 * WeakReference to it. Both names are read and written under the object's lock, so a reader always
 * sees a matching pair.
 */
package com.velnenex.framework.watcher;

import android.app.Activity;

import com.velnenex.sdk.common.watcher.Watcher;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers the current and previous resumed activity (simple names), registered with
 * WatcherManager as NAME. fragmentMap maps an activity name to its visible fragment's name.
 */
public class ActivityStackWatcher extends Watcher {

    public static final String NAME = "activity-stack";

    /**
     * A shared concurrent map from activity name to fragment name; nothing in this class reads or
     * writes it.
     */
    public static Map<String, String> fragmentMap = new ConcurrentHashMap<String, String>();

    /**
     * Both names stay empty until the first qualifying onResume.
     */
    private String currentActivityName = "";
    private String preActivityName = "";

    @Override
    public synchronized void onFired(String event, Object... args) {
        if (!"onResume".equals(event) || args == null || args.length == 0) {
            return;
        }
        Object arg = args[0];
        // If the reference has been cleared, get() gives null, the instanceof check below fails
        // and the event is dropped.
        if (arg instanceof WeakReference) {
            arg = ((WeakReference<?>) arg).get();
        }
        if (arg instanceof Activity) {
            String name = arg.getClass().getSimpleName();
            // Resuming the same activity again changes nothing. For example, resuming A, then B,
            // then B leaves current B and previous A.
            if (!name.equals(currentActivityName)) {
                preActivityName = currentActivityName;
                currentActivityName = name;
            }
        }
    }

    public synchronized String getCurrentActivityName() {
        return currentActivityName;
    }

    public synchronized String getPreActivityName() {
        return preActivityName;
    }
}
