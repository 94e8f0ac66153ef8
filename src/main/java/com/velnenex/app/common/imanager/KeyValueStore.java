/*
 * Contract for a store of string values grouped by key, with add, replace, remove, lookups, total
 * size and last-modified time.
 */
package com.velnenex.app.common.imanager;

import java.util.List;

public interface KeyValueStore {
    void put(String key, String value);

    void replace(String key, String value);

    void remove(String key);

    List<String> getAll();

    List<String> getAllOf(String key);

    boolean contains(String key, String value);

    long getTotalSize();

    long getLastModified();
}
