/*
 * Lets the login code ask about a first start and open the home screen.
 */
package com.velnenex.account.protocol;

import com.meiyou.framework.summer.ProtocolShadow;

/** What the login screen asks of the app shell. */
@ProtocolShadow("AccountRouter")
public interface AccountRouterStub {
    boolean isAppFistStart();

    void jumpToHomeActivity();
}
