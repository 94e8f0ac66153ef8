/*
 * Plain options holder read by the login screen; every field is public and mutable, closable
 * defaults to true, and the others start as false or null.
 */
package com.velnenex.ui.activity.user.login;

import android.os.Bundle;

/** How LoginActivity is shown and left. */
public class LoginConfig {
    public boolean useCustomAnimation;
    public boolean closable = true;
    public boolean showExitConfirm;
    public boolean skipUnionLogin;
    public Bundle extras;

    public LoginConfig() {
    }

    public LoginConfig(boolean useCustomAnimation) {
        this.useCustomAnimation = useCustomAnimation;
    }
}
