/*
 * A FutureTask tagged with a key and a group so pools can index and cancel it, plus a mutable
 * serial flag and a fixed bindLifecycle flag.
 */
package com.velnenex.sdk.common.task.model;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * A unit of background work, its own future, known by key and group. Serial tasks of one
 * group run one after another.
 */
public class Task<T> extends FutureTask<T> {
    private final String key;
    private final String group;
    private final boolean bindLifecycle;
    /**
     * A plain field, unlike the final ones; setSerial returns the task for chaining.
     */
    private boolean serial;

    public Task(String key, String group, Callable<T> callable, boolean bindLifecycle) {
        super(callable);
        this.key = key;
        this.group = group;
        this.bindLifecycle = bindLifecycle;
    }

    public Task(String key, String group, Runnable runnable, T result, boolean bindLifecycle) {
        // With the Runnable form, get returns the given result once run completes.
        super(runnable, result);
        this.key = key;
        this.group = group;
        this.bindLifecycle = bindLifecycle;
    }

    public String getKey() {
        return key;
    }

    public String getGroup() {
        return group;
    }

    public boolean isSerial() {
        return serial;
    }

    public Task<T> setSerial(boolean serial) {
        this.serial = serial;
        return this;
    }

    @Override
    public String toString() {
        // Reads live future state, so the text changes as the task completes or is cancelled.
        return "Task{key=" + key + ", group=" + group + ", serial=" + serial
                + ", done=" + isDone() + ", cancelled=" + isCancelled() + "}";
    }
}
