/*
 * Contract for feed entries whose id and type key read-history rows and that can be marked as
 * read.
 */
package com.velnenex.period.base.model;

/**
 * A feed entry that can be shown as read.
 */
public interface FeedsReadItem {
    long getId();

    /** The kind of entry; 0 is never marked. */
    int getType();

    void setRead(boolean read);
}
