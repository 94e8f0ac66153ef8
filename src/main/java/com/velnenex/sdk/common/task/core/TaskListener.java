package com.velnenex.sdk.common.task.core;

/**
 * Told on the main thread when a task starts and when it has finished.
 */
public interface TaskListener {
    void onStart(Task task);

    void onFinish(Task task);
}
