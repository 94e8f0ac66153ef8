/*
 * Behaves as PhoneSafeCallback, but records the third-party platform derived from tokenType as the
 * login type and main account instead of phone.
 */
package com.velnenex.account.safe.callback;

import com.velnenex.ui.activity.user.login.model.Token;

/** Stores the user of a third-party login answer; the login type is the token's platform. */
public class LoginSafeCallback extends PhoneSafeCallback {
    private final String key;
    /**
     * Turned into a platform name by Token.getPlatform each time platform() runs.
     */
    private final int tokenType;

    public LoginSafeCallback(boolean useEncrypt, int sourceType, int platformType, String key, int tokenType) {
        super(useEncrypt, sourceType, platformType);
        this.key = key;
        this.tokenType = tokenType;
    }

    @Override
    protected String platform() {
        return Token.getPlatform(tokenType);
    }
}
