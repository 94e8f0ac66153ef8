/*
 * Starts another app's launch activity. Returns false when the package has no launch intent, and
 * true once startActivity has been called.
 */
package com.velnenex.framework.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens another installed app by its package name.
 */
public class AppLauncherUtil {

    public static boolean launch(Activity activity, String packageName) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        // NEW_TASK starts the other app in its own task rather than on top of this activity's
        // stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        return true;
    }
}
