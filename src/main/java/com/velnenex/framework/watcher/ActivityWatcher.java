/*
 * A process-wide singleton holding a set of ignored simple class names. isWatched is true for any
 * non-null name that was not passed to ignore(). The set is synchronized, so ignore() and
 * isWatched() may run on different threads.
 */
package com.velnenex.framework.watcher;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Which activities (by simple name) report their lifecycle to the watchers; all do unless
 * ignored.
 */
public class ActivityWatcher {

    private static final ActivityWatcher instance = new ActivityWatcher();

    private final Set<String> ignored = Collections.synchronizedSet(new HashSet<String>());

    public static ActivityWatcher getInstance() {
        return instance;
    }

    public boolean isWatched(String simpleClassName) {
        // A null name is never watched.
        return simpleClassName != null && !ignored.contains(simpleClassName);
    }

    public void ignore(String simpleClassName) {
        ignored.add(simpleClassName);
    }
}
