/*
 * A model Task wrapping a Runnable whose future yields null on completion; lifecycle binding is
 * off unless requested.
 */
package com.velnenex.sdk.common.task.model;

/**
 * A task running a Runnable.
 */
public class RunnableTask extends Task<Object> {
    public RunnableTask(String key, String group, Runnable runnable) {
        this(key, group, runnable, false);
    }

    public RunnableTask(String key, String group, Runnable runnable, boolean bindLifecycle) {
        super(key, group, runnable, null, bindLifecycle);
    }
}
