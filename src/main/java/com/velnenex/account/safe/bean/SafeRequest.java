/*
 * Carries the login input to SafeController: account, platform and callback are set at
 * construction, the rest by chained setters that each return the same object.
 */
package com.velnenex.account.safe.bean;

import com.velnenex.account.safe.callback.SafeCallback;

/** A login or bind answer handed to SafeController, with what the user entered. */
public class SafeRequest {
    /**
     * SafeController passes this to the SMS validation screen as the phone; null becomes "".
     */
    public String account;
    public String platform;
    public SafeCallback callback;
    public String secret;
    public String verifyCode;
    public String source;
    public String unionId;

    public SafeRequest(String account, String platform, SafeCallback callback) {
        this.account = account;
        this.platform = platform;
        this.callback = callback;
    }

    public SafeRequest setSecret(String secret) {
        this.secret = secret;
        return this;
    }

    public SafeRequest setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
        return this;
    }

    public SafeRequest setSource(String source) {
        this.source = source;
        return this;
    }

    public SafeRequest setUnionId(String unionId) {
        this.unionId = unionId;
        return this;
    }
}
