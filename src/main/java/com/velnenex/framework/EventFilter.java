/*
 * Answers whether an event type carries from-info; only TYPE_FRAGMENT does, and any other type
 * gives false.
 */
package com.velnenex.framework;

import com.velnenex.framework.statistics.EventType;

/**
 * Which statistics events carry the "from" info (where the user came from): page events.
 */
public class EventFilter {

    public static boolean needsFromInfo(EventType type) {
        return EventType.TYPE_FRAGMENT.equals(type);
    }
}
