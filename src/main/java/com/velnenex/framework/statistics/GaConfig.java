/*
 * Statistics switches held per instance, plus one process-wide set of real-time event names that
 * all instances share.
 */
package com.velnenex.framework.statistics;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Statistics switches from the server's door values.
 */
public class GaConfig {
    /**
     * Static and synchronized, so a name added on any thread is seen by every caller.
     */
    private static final Set<String> REALTIME_EVENTS = Collections.synchronizedSet(new HashSet<String>());

    /** Events are collected in batches. */
    public boolean batchEnabled = true;
    public boolean tcpEnabled = false;
    /** Local collection is switched off. */
    public boolean cancelCollect = false;
    /** Batch interval in ms. */
    public long repeatTime = 30 * 1000L;

    public static void addRealtimeEvent(String event) {
        // Null or blank names are ignored and others are trimmed, so " login " is stored as
        // "login".
        if (event != null && event.trim().length() > 0) {
            REALTIME_EVENTS.add(event.trim());
        }
    }

    public static boolean isRealtimeEvent(String event) {
        // The query is not trimmed, so " login " does not match the stored "login"; a null query
        // gives false.
        return REALTIME_EVENTS.contains(event);
    }
}
