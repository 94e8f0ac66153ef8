/*
 * Pairs a task with the wall-clock time, in milliseconds, at which the entry was created.
 */
package com.velnenex.sdk.common.task.queue;

import com.velnenex.sdk.common.task.model.Task;

/**
 * A task a pool has accepted and not yet finished.
 */
public class PendingTask {
    public Task task;
    public long postTime;

    public PendingTask(Task task) {
        this.task = task;
        this.postTime = System.currentTimeMillis();
    }
}
