/*
 * A checked exception for failed requests, with an optional cause kept for the underlying error.
 */
package com.velnenex.sdk.common.http.exception;

/**
 * A request that got no usable answer.
 */
public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
