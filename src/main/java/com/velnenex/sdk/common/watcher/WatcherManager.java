/*
 * A process-wide registry of watchers by name, kept in insertion order; registering a name again
 * replaces its watcher but keeps its place in the order.
 */
package com.velnenex.sdk.common.watcher;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named watchers; onFired hands an event to every registered watcher.
 */
public class WatcherManager {

    private static final WatcherManager instance = new WatcherManager();

    private final Map<String, Watcher> watchers = new LinkedHashMap<String, Watcher>();

    public static WatcherManager getInstance() {
        return instance;
    }

    public synchronized void register(String name, Watcher watcher) {
        watchers.put(name, watcher);
    }

    public synchronized void unregister(String name) {
        watchers.remove(name);
    }

    public synchronized Watcher getWatcher(String name) {
        return watchers.get(name);
    }

    public void onFired(String event, Object... args) {
        Watcher[] all;
        synchronized (this) {
            // The snapshot is taken under the lock and dispatch runs outside it, so a watcher can
            // register or unregister during onFired without a concurrent-modification error.
            all = watchers.values().toArray(new Watcher[0]);
        }
        for (Watcher watcher : all) {
            try {
                // A failing watcher has its stack trace printed and the remaining watchers still
                // run.
                watcher.onFired(event, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
