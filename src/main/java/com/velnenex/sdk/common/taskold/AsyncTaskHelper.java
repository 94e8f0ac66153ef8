/*
 * Runs callback work on the shared TaskManager under one group, optionally behind a non-cancelable
 * progress dialog. start first moves to the main thread, where the dialog must be built, then
 * posts the work; when onExcute returns or throws, a main-thread runnable closes the dialog and
 * calls onFinish.
 */
package com.velnenex.sdk.common.taskold;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velnenex.sdk.common.task.TaskManager;

/**
 * Runs onExcute in the background and hands its result to onFinish on the main thread,
 * optionally behind a progress dialog (shown only over an activity).
 */
public class AsyncTaskHelper {
    private static final String GROUP = "async-task";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface TaskCallback {
        Object onExcute();

        void onFinish(Object result);
    }

    public static void runTask(Context context, String name, TaskCallback callback) {
        // runTask and execute behave the same: no dialog, and the name only feeds the task key.
        start(context, name, false, null, callback);
    }

    public static void execute(Context context, String name, TaskCallback callback) {
        start(context, name, false, null, callback);
    }

    public static void executeWithLoading(Context context, boolean showLoading, String message, TaskCallback callback) {
        // The message doubles as the key name and the dialog text; showLoading decides whether a
        // dialog appears.
        start(context, message, showLoading, message, callback);
    }

    public static void executeWithProgress(Context context, String message, TaskCallback callback) {
        // Always asks for a dialog, which still appears only over an activity.
        start(context, message, true, message, callback);
    }

    private static void start(final Context context, String name, final boolean showDialog,
                              final String message, final TaskCallback callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                ProgressDialog dialog = null;
                // A dialog is made only over an Activity that is not finishing; any other context
                // runs the work without one.
                if (showDialog && context instanceof Activity && !((Activity) context).isFinishing()) {
                    dialog = new ProgressDialog(context);
                    dialog.setMessage(message == null ? "" : message);
                    dialog.setCancelable(false);
                    dialog.show();
                }
                final ProgressDialog shown = dialog;
                // Every call uses the same group, and the key is built from name(name).
                TaskManager.getInstance().post(TaskManager.getKey(name(name)), GROUP, new Runnable() {
                    @Override
                    public void run() {
                        Object result = null;
                        try {
                            result = callback.onExcute();
                        } finally {
                            final Object r = result;
                            MAIN.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Skips a dialog that is no longer showing.
                                    if (shown != null && shown.isShowing()) {
                                        shown.dismiss();
                                    }
                                    callback.onFinish(r);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    private static void runOnMain(Runnable r) {
        // Runs inline when already on the main thread, so the dialog is shown before this call
        // returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    private static String name(String name) {
        return name == null || name.length() == 0 ? "AsyncTaskHelper" : name;
    }
}
