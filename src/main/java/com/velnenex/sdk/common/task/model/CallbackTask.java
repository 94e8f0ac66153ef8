/*
 * A model Task that runs the callback's onExecute as its Callable and, once the future stores the
 * result, posts onFinish with that result to the main thread.
 */
package com.velnenex.sdk.common.task.model;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * A task running a TaskCallback; its result goes to onFinish on the main thread.
 */
public class CallbackTask extends Task<Object> {
    private final TaskCallback callback;

    public CallbackTask(String key, String group, TaskCallback callback) {
        this(key, group, callback, false);
    }

    public CallbackTask(String key, String group, final TaskCallback callback, boolean bindLifecycle) {
        super(key, group, new Callable<Object>() {
            @Override
            public Object call() {
                return callback.onExecute();
            }
        }, bindLifecycle);
        this.callback = callback;
    }

    @Override
    protected void set(final Object result) {
        // set is FutureTask's hook for a normal completion, so onFinish is skipped when onExecute
        // throws.
        super.set(result);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFinish(result);
            }
        });
    }
}
