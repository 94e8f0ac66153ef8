/*
 * Static logging facade: every method funnels into write, which drops the message while logging is
 * off, appends any throwable's stack trace, and prints at the chosen priority. The many aliases
 * differ only in level and in whether they use the default tag.
 */
package com.velnenex.sdk.core;

import android.util.Log;

/**
 * App log: writes to android.util.Log while enabled.
 */
public class Logger {
    private static final String DEFAULT_TAG = "Logger";
    /**
     * Volatile and on by default, so setEnabled from any thread applies to later calls.
     */
    private static volatile boolean enabled = true;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    private static void write(int level, String tag, String msg, Throwable t) {
        if (!enabled) {
            return;
        }
        // String.valueOf turns a null message into the text "null".
        String text = String.valueOf(msg);
        if (t != null) {
            text = text + '\n' + Log.getStackTraceString(t);
        }
        // A null tag falls back to the default tag.
        Log.println(level, tag == null ? DEFAULT_TAG : tag, text);
    }

    public static void d(String msg) {
        write(Log.DEBUG, DEFAULT_TAG, msg, null);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable t) {
        write(Log.DEBUG, tag, msg, t);
    }

    public static void debug(String msg) {
        // debug, log and print are aliases of d at DEBUG level.
        d(msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String msg) {
        d(msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void print(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void info(String msg) {
        // Unlike i, the one-argument info uses the default tag.
        write(Log.INFO, DEFAULT_TAG, msg, null);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void w(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        write(Log.ERROR, tag, msg, t);
    }

    public static void error(String msg) {
        // The one-argument error logs at ERROR with the default tag; the other overloads forward
        // to e.
        write(Log.ERROR, DEFAULT_TAG, msg, null);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        e(tag, msg, t);
    }
}
