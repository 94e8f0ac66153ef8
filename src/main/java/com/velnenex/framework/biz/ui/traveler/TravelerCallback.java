/*
 * Callback for autoLogin: onSuccess gets the union uid, and onFail gets an error text, which is
 * empty when no account exists.
 */
package com.velnenex.framework.biz.ui.traveler;

/**
 * Result of a union (cross-app) login.
 */
public interface TravelerCallback {
    void onSuccess(String uid);

    void onFail(String error);
}
