/*
 * Shows and hides one spinner-with-message dialog per activity. show() builds the dialog on first
 * use and caches it in a weak map keyed by the activity. show() and dismiss() both do their work
 * through runOnMain, so they may be called from any thread. Calls from a background thread are
 * queued on the main looper and run in the order they were posted, so a show followed by a dismiss
 * keeps that order. showLoading and hideLoading only delegate.
 */
package com.velnenex.framework.ui.widgets.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A modal spinner with a message, one per activity.
 */
public class LoadingDialog {
    /**
     * Bound to the main looper, so work posted from a background thread runs where the dialog's
     * views may be touched.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Weak keys let an activity that is no longer referenced drop out together with its dialog.
     * The map is otherwise read and written on the main thread.
     */
    private static final Map<Activity, Dialog> DIALOGS = new WeakHashMap<Activity, Dialog>();

    public static void show(final Activity activity, final String message, final DialogInterface.OnCancelListener cancelListener) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // A finishing activity cannot host a new dialog, so the call is dropped and
                // nothing is cached for it.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                Dialog dialog = DIALOGS.get(activity);
                if (dialog == null) {
                    dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LinearLayout layout = new LinearLayout(activity);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    layout.setGravity(Gravity.CENTER_VERTICAL);
                    // Converts 16dp to pixels; for example, a density of 2.0 gives 32 px of
                    // padding on each side.
                    int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
                    layout.setPadding(pad, pad, pad, pad);
                    layout.addView(new ProgressBar(activity));
                    TextView text = new TextView(activity);
                    // The framework message id lets the lookup below find the text view again on
                    // reuse, without keeping a separate field.
                    text.setId(android.R.id.message);
                    text.setPadding(pad, 0, 0, 0);
                    layout.addView(text);
                    dialog.setContentView(layout);
                    dialog.setCanceledOnTouchOutside(false);
                    DIALOGS.put(activity, dialog);
                }
                TextView text = (TextView) dialog.findViewById(android.R.id.message);
                // A null or empty message falls back to the fixed default text, so the text left
                // from the previous call never stays on screen.
                text.setText(TextUtils.isEmpty(message) ? "加载中..." : message);
                // Each call replaces the listener, so only the latest caller is told about a
                // cancel.
                dialog.setOnCancelListener(cancelListener);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    /**
     * Removing the entry before dismissing means the next show() for this activity builds a fresh
     * dialog.
     */
    public static void dismiss(final Activity activity) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = DIALOGS.remove(activity);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    public static boolean isShowing(Activity activity) {
        Dialog dialog = DIALOGS.get(activity);
        return dialog != null && dialog.isShowing();
    }

    public static void showLoading(Activity activity, String message, DialogInterface.OnCancelListener cancelListener) {
        show(activity, message, cancelListener);
    }

    public static void hideLoading(Activity activity) {
        dismiss(activity);
    }

    /**
     * When already on the main thread the work runs at once, so the dialog is up before show()
     * returns. Otherwise show() returns before the dialog appears.
     */
    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
