// Stand-in for the outside logging helper (not served by any registry): writes to android.util.Log.
package com.meiyou.sdk.core;

import android.util.Log;

public class LogUtils {
    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
