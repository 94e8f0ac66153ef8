package com.velnenex.framework.ui.callback;

/**
 * Result callback. Callers report through onResult(); a subclass overrides onResult() or
 * onSuccess() (which onResult() runs by default).
 */
public abstract class ResultCallback {

    public void onSuccess(Object result) {
    }

    public void onResult(Object result) {
        onSuccess(result);
    }
}
