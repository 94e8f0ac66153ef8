/*
 * Receives a calendar sync's start, its progress messages, its completion and any failure text.
 */
package com.velnenex.calendar.listener;

/**
 * Told when a calendar sync has finished; updateAppCache is true when records came from the server.
 */
public interface SyncCallback {
    void onComplete(boolean updateAppCache);

    void onStart();

    void onFailure(String message);

    void onMessage(String message);
}
