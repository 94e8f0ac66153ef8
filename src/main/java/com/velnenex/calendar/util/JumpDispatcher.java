/*
 * Holds at most one OnJumpListener, registered by the app; a later register call replaces the
 * earlier listener.
 */
package com.velnenex.calendar.util;

import android.content.Context;

/**
 * Hands calendar jumps to screens of the app (registered by the app at start-up).
 */
public class JumpDispatcher {
    private static final JumpDispatcher INSTANCE = new JumpDispatcher();
    private OnJumpListener listener;

    public static JumpDispatcher getInstance() {
        return INSTANCE;
    }

    public void register(OnJumpListener listener) {
        this.listener = listener;
    }

    public boolean jumpToModeActivity(Context context) {
        // false tells the caller that nothing handled the jump, so it can fall back to something
        // else.
        if (listener == null) {
            return false;
        }
        listener.jumpToModeActivity(context);
        return true;
    }
}
