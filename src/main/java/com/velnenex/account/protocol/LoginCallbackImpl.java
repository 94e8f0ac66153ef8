/*
 * Answers the LoginCallback protocol with the virtual user's token, read from AccountConfig on the
 * application context at each call.
 */
package com.velnenex.account.protocol;

import com.meiyou.framework.summer.Protocol;
import com.velnenex.account.prefs.AccountConfig;
import com.velnenex.framework.app.AppContextHolder;

/** ILoginCallback of the account area (protocol.conf: LoginCallback). */
@Protocol("LoginCallback")
public class LoginCallbackImpl {

    public String getSocketVirtualToken(long time) {
        return AccountConfig.getInstance(AppContextHolder.getContext()).getUserIdVirtualToken();
    }
}
