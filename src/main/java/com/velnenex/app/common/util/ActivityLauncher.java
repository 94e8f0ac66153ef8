/*
 * Starts activities by class through one intent builder; launch always passes the application
 * context, so its intents always carry the new-task flag, and trace only writes a debug log line
 * under the class tag.
 */
package com.velnenex.app.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.sdk.core.Logger;

/**
 * Opens screens; from a non-activity context the intent gets FLAG_ACTIVITY_NEW_TASK.
 */
public class ActivityLauncher {
    private static final String TAG = "ActivityLauncher";

    public static Intent buildIntent(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // A context outside an Activity has no task to join, and Android refuses startActivity
        // from it unless the new-task flag is set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void start(Context context, Class<?> cls) {
        context.startActivity(buildIntent(context, cls));
    }

    /** Opens the screen from the application context. */
    public static void launch(Class<?> cls) {
        start(AppContextHolder.getContext(), cls);
    }

    /** Logs a navigation / screen step. */
    public static void trace(String step) {
        Logger.d(TAG, step);
    }
}
