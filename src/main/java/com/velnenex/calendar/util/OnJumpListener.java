/*
 * Callback that JumpDispatcher invokes to open the mode screen from a given context.
 */
package com.velnenex.calendar.util;

import android.content.Context;

public interface OnJumpListener {
    void jumpToModeActivity(Context context);
}
