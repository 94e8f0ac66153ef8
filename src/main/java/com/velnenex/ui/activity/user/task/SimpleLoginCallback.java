/*
 * Chained result callback in which every hook passes its argument to the next, ending at two empty
 * handlers.
 */
package com.velnenex.ui.activity.user.task;

/**
 * Result handler of the user tasks. Success arrives as onSuccess(Object) or onResult(Object);
 * failure as onResult(String), onFailure(String) or onFail(String). Each name forwards to the
 * next one, so a subclass may override whichever it likes.
 */
public class SimpleLoginCallback {

    public void onSuccess(Object data) {
        onResult(data);
    }

    public void onResult(Object data) {
    }

    /**
     * Java picks this overload for any argument typed String, so a String payload sent as data
     * lands on the failure chain.
     */
    public void onResult(String message) {
        onFailure(message);
    }

    public void onFailure(String message) {
        onFail(message);
    }

    public void onFail(String message) {
    }
}
