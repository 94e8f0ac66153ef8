/*
 * Converts a response string into a typed value; parse may throw any exception.
 */
package com.velnenex.sdk.common.http;

/**
 * Turns a response body into a value.
 */
public interface ResponseParser<T> {
    T parse(String body) throws Exception;
}
