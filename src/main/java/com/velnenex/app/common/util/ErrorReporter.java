/*
 * Keeps one process-wide set of ExtendOperationListener observers; addObserver, removeObserver and
 * dispatch are plain aliases of register, unregister and report.
 */
package com.velnenex.app.common.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide observer bus: report(code, data) calls every registered listener with them.
 */
public class ErrorReporter {
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    /**
     * Copy-on-write, so a listener may register or unregister during report while the loop keeps
     * iterating its snapshot.
     */
    private final List<ExtendOperationListener> listeners = new CopyOnWriteArrayList<>();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void register(ExtendOperationListener listener) {
        // Null and equal duplicates are ignored, so each listener is called once per report.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(ExtendOperationListener listener) {
        listeners.remove(listener);
    }

    public void addObserver(ExtendOperationListener listener) {
        register(listener);
    }

    public void removeObserver(ExtendOperationListener listener) {
        unregister(listener);
    }

    public void report(int code, Object data) {
        // Listeners run in registration order on the caller's thread; an exception from one stops
        // the rest.
        for (ExtendOperationListener l : listeners) {
            l.excuteExtendOperation(code, data);
        }
    }

    public void dispatch(int code, Object data) {
        report(code, data);
    }
}
