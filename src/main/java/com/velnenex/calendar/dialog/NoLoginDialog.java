/*
 * Builds an informational alert with a single button and shows it at once, returning the shown
 * dialog so the caller can dismiss it.
 */
package com.velnenex.calendar.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Told once to users who have not logged in: records stay on this phone until they log in.
 */
public class NoLoginDialog {

    /**
     * The positive button has no listener, so pressing it only closes the dialog.
     */
    public static AlertDialog show(Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("温馨提示")
                .setMessage("你还没有登录，记录只保存在本机。登录后记录会自动备份，换手机也不会丢失哦~")
                .setPositiveButton("知道了", null)
                .create();
        dialog.show();
        return dialog;
    }
}
