/*
 * Builds an indeterminate ProgressDialog carrying the given message but does not show it; the
 * caller shows and dismisses it.
 */
package com.velnenex.framework.ui.widgets.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Builds the indeterminate progress dialog of blocking tasks.
 */
public class ProgressDialogHelper {

    public static ProgressDialog create(Activity activity, String message) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        dialog.setMessage(message);
        return dialog;
    }
}
