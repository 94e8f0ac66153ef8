/*
 * A checked exception for unparsable responses; the two-argument constructor keeps the underlying
 * parser error in the stack trace.
 */
package com.velnenex.sdk.common.http.exception;

/**
 * An answer whose body could not be parsed.
 */
public class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }

    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
