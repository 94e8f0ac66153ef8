/*
 * Implemented by the phone, password, login and token callbacks of this package.
 */
package com.velnenex.account.safe.callback;

/** Gets the "data" of a login or bind answer that passed the safety check. */
public interface SafeCallback {
    void onResult(String data);
}
