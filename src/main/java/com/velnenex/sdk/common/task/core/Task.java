/*
 * Base for background work: subclasses implement execute, and build wraps it in a RunnableTask
 * keyed from the class's simple name and tagged with the group. The wrapper posts onStart before
 * execute and onFinish after it, even when execute throws.
 */
package com.velnenex.sdk.common.task.core;

import android.os.Handler;
import android.os.Looper;

import com.velnenex.sdk.common.task.TaskManager;
import com.velnenex.sdk.common.task.model.RunnableTask;

/**
 * Work with a listener: build() makes the pool task that tells the listener (on the main
 * thread) when the work starts and ends.
 */
public abstract class Task {
    /**
     * One main-thread handler shared by all tasks for listener and result callbacks.
     */
    protected static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String group;
    private TaskListener listener;

    protected Task(String group) {
        this.group = group;
    }

    public Task setListener(TaskListener listener) {
        this.listener = listener;
        return this;
    }

    /** The work, run in the background. */
    protected abstract void execute();

    public com.velnenex.sdk.common.task.model.Task build() {
        return new RunnableTask(TaskManager.getKey(getClass().getSimpleName()), group, new Runnable() {
            @Override
            public void run() {
                notifyListener(true);
                try {
                    execute();
                } finally {
                    notifyListener(false);
                }
            }
        });
    }

    private void notifyListener(final boolean start) {
        // The listener is read at each notification, so start and finish may reach different
        // listeners if setListener is called in between.
        final TaskListener l = listener;
        if (l == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (start) {
                    l.onStart(Task.this);
                } else {
                    l.onFinish(Task.this);
                }
            }
        });
    }
}
