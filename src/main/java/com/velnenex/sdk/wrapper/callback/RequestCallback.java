/*
 * A single-method listener that hands the finished request's HttpResult to the caller.
 */
package com.velnenex.sdk.wrapper.callback;

import com.velnenex.sdk.common.http.HttpResult;

/**
 * Receives the result of a request on the main thread (success or not: see isSuccess).
 */
public interface RequestCallback {
    void onResult(HttpResult result);
}
