/*
 * Opens the feeding database lazily and closes it on release, and keeps a plain flag for whether a
 * user is signed in.
 */
package com.velnenex.calendar.controller;

import android.content.Context;

import com.velnenex.calendar.db.DatabaseHelper;

import javax.inject.Inject;

/**
 * Holds the feeding-record database of the calendar screen while it is shown.
 */
public class LactationController {
    private final Context context;
    private DatabaseHelper helper;
    private boolean hasUser;

    @Inject
    public LactationController(Context context) {
        this.context = context;
    }

    public synchronized DatabaseHelper getHelper() {
        // The helper is made on the first call, and after release() the next call opens a new one;
        // synchronized keeps two threads from making two helpers.
        if (helper == null) {
            helper = new DatabaseHelper(context, null);
        }
        return helper;
    }

    /** Whether a user is signed in; feeding records are kept per signed-in user. */
    public void setHasUser(boolean hasUser) {
        this.hasUser = hasUser;
    }

    public boolean hasUser() {
        return hasUser;
    }

    public synchronized void release() {
        // A second call finds null and does nothing.
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }
}
