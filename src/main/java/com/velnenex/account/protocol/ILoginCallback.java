/*
 * Lets login code fetch the virtual user's token through the protocol interpreter.
 */
package com.velnenex.account.protocol;

import com.meiyou.framework.summer.ProtocolShadow;

/** Token of the virtual (not yet registered) user, sent with a third-party login. */
@ProtocolShadow("LoginCallback")
public interface ILoginCallback {
    String getSocketVirtualToken(long time);
}
