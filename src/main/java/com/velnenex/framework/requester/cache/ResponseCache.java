/*
 * Store of request results keyed by strings; get looks a result up and put stores one under its
 * key.
 */
package com.velnenex.framework.requester.cache;

import com.velnenex.sdk.common.http.HttpResult;

/**
 * Results of requests by request key (RequestKeyBuilder); CachedRequest reads and fills it.
 */
public interface ResponseCache {

    HttpResult get(String key);

    void put(String key, HttpResult value);
}
