/*
 * The value onExecute returns, null included, is passed unchanged to onFinish.
 */
package com.velnenex.sdk.common.task.model;

/**
 * Work run by a CallbackTask: onExecute in the background, then onFinish with its result on
 * the main thread.
 */
public interface TaskCallback {
    Object onExecute();

    void onFinish(Object result);
}
