/*
 * Implementations get a single call carrying true or false for the sync's outcome.
 */
package com.velnenex.app.common.task;

/**
 * Told when a background sync has finished.
 */
public interface RxTask {
    void onFinish(boolean success);
}
