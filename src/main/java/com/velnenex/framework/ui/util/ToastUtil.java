/*
 * Shows short toasts one at a time, each new toast cancelling the one before. Any thread may call
 * show: off the main thread the work is posted to a main-looper handler, so lastToast is only read
 * and written on the main thread. The resource and alias overloads all end in show(Context,
 * String).
 */
package com.velnenex.framework.ui.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.velnenex.framework.app.AppContextHolder;

/**
 * The one toast helper of the app.
 * Safe to call from any thread: the toast is shown on the main thread.
 */
public class ToastUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * The toast on screen or most recently shown, kept so the next call can cancel it.
     */
    private static Toast lastToast;

    public static void show(final Context context, final String text) {
        // Null, empty and whitespace-only text is dropped silently; for example "  " trims to
        // empty.
        if (context == null || TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            return;
        }
        // The application context is used, so the posted runnable and the toast refer to the
        // application rather than the caller's activity; the given context is the fallback when
        // that returns null.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            doShow(appContext, text);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    doShow(appContext, text);
                }
            });
        }
    }

    private static void doShow(Context context, String text) {
        if (lastToast != null) {
            lastToast.cancel();
        }
        lastToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        lastToast.show();
    }

    public static void show(String text) {
        // If AppContextHolder returns null, the null check in show drops the call.
        show(AppContextHolder.getContext(), text);
    }

    public static void show(Context context, int resId) {
        if (context != null) {
            show(context, context.getString(resId));
        }
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    public static void showRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showResource(Context context, int resId) {
        show(context, resId);
    }
}
