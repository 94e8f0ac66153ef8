/*
 * A checked exception carrying only a message; it is the type passed to ShareAuthListener.onError.
 */
package com.velnenex.framework.share;

/**
 * Authorisation with a social platform failed.
 */
public class AuthException extends Exception {

    public AuthException(String message) {
        super(message);
    }
}
