/*
 * Keeps a bound third-party account, working from the token given at construction rather than from
 * the answer data.
 */
package com.velnenex.account.safe.callback;

import android.content.Context;

import com.velnenex.account.prefs.AccountConfig;
import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.ui.activity.user.login.model.Token;

/** A third-party account was bound: keep its token and name. */
public class TokenSafeCallback implements SafeCallback {
    private final Token token;

    public TokenSafeCallback(Token token) {
        this.token = token;
    }

    @Override
    public void onResult(String data) {
        Context context = AppContextHolder.getContext();
        // The token is saved before the main account is switched to its platform and name.
        token.save(context);
        AccountConfig.getInstance(context).setMainAccount(Token.getPlatform(token.type));
        AccountConfig.getInstance(context).setMainAccountName(token.name);
    }
}
