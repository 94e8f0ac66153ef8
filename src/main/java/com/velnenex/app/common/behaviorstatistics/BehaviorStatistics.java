/*
 * Records that statistics were started; init only sets the flag, and both methods synchronize on
 * the class.
 */
package com.velnenex.app.common.behaviorstatistics;

/**
 * Behaviour statistics of the process: started once at app start.
 */
public class BehaviorStatistics {
    private static boolean started;

    public static synchronized void init() {
        started = true;
    }

    public static synchronized boolean isStarted() {
        return started;
    }
}
