/*
 * Keeps only the JSON text that LoginController.buildLoginInfo builds for a token, dropping the
 * sign code that it also computes.
 */
package com.velnenex.ui.activity.user.login.controller;

import android.content.Context;

import com.velnenex.ui.activity.user.login.model.Token;

/** The "rawData" JSON sent with a third-party login (see LoginController.buildLoginInfo). */
public class TokenSigner {
    public String sign;

    public static TokenSigner create(Context context, Token token) {
        TokenSigner signer = new TokenSigner();
        signer.sign = LoginController.buildLoginInfo(context, token).signKey;
        return signer;
    }
}
