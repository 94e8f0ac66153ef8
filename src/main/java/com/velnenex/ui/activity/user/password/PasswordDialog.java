/*
 * A plain Dialog bound to the given activity, adding nothing to the Dialog it extends.
 */
package com.velnenex.ui.activity.user.password;

import android.app.Activity;
import android.app.Dialog;

/** Dialog type of SendSmsValidateActivity's (unused) password prompt. */
public class PasswordDialog extends Dialog {
    public PasswordDialog(Activity activity) {
        super(activity);
    }
}
