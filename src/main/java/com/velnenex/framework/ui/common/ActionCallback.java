package com.velnenex.framework.ui.common;

/**
 * "Done" callback. Callers report through onComplete(); a subclass overrides onComplete() or
 * onAction() (which onComplete() runs by default).
 */
public abstract class ActionCallback {

    public void onAction() {
    }

    public void onComplete() {
        onAction();
    }
}
