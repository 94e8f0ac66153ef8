/*
 * One static ReentrantLock for the whole process; acquire blocks and may nest, so each acquire
 * needs its own release.
 */
package com.velnenex.calendar.util;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Process-wide lock around period deletes.
 */
public class DatabaseLock {
    private static final ReentrantLock LOCK = new ReentrantLock();

    public static void acquire() {
        LOCK.lock();
    }

    public static void release() {
        // A release by a thread that does not hold the lock does nothing instead of throwing.
        if (LOCK.isHeldByCurrentThread()) {
            LOCK.unlock();
        }
    }
}
