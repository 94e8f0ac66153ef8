/*
 * Stores a password login exactly as a phone login, recording phone as its login type.
 */
package com.velnenex.account.safe.callback;

/** Stores the user of a password login answer. */
public class PasswordSafeCallback extends PhoneSafeCallback {

    public PasswordSafeCallback(boolean useSecure, int loginType, int registerType) {
        super(useSecure, loginType, registerType);
    }
}
