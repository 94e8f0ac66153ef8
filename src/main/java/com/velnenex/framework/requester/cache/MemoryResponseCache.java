/*
 * Bounded ResponseCache backed by a LinkedHashMap in access order, so the least recently read or
 * written result is evicted first; get and put are synchronized so threads can share one instance.
 */
package com.velnenex.framework.requester.cache;

import com.velnenex.sdk.common.http.HttpResult;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ResponseCache in memory, keeping the most recently used maxSize entries.
 */
public class MemoryResponseCache implements ResponseCache {

    private final Map<String, HttpResult> map;

    public MemoryResponseCache(final int maxSize) {
        // The third argument true selects access order, so every get moves its key to the newest
        // end; with maxSize 2, putting a third key evicts whichever of the first two was touched
        // least recently.
        map = new LinkedHashMap<String, HttpResult>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, HttpResult> eldest) {
                // This runs after each put, so the map holds at most maxSize entries once the put
                // returns.
                return size() > maxSize;
            }
        };
    }

    @Override
    public synchronized HttpResult get(String key) {
        return map.get(key);
    }

    @Override
    public synchronized void put(String key, HttpResult value) {
        map.put(key, value);
    }
}
