/*
 * A dialog cancel listener whose callback takes no action when the dialog is cancelled.
 */
package com.velnenex.ui.activity.user.login.controller;

import android.content.DialogInterface;

public class DialogCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
