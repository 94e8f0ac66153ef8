/*
 * Subclasses receive each event name with the arguments passed to WatcherManager.onFired.
 */
package com.velnenex.sdk.common.watcher;

/**
 * Receives the events fired through WatcherManager.
 */
public abstract class Watcher {

    public abstract void onFired(String event, Object... args);
}
