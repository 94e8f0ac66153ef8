/*
 * Same shape as NetworkRunnable: a Runnable that leaves run abstract for its subclasses.
 */
package com.velnenex.sdk.wrapper.task;

/**
 * Network work a controller runs off the main thread.
 */
public abstract class NetworkTask implements Runnable {
    @Override
    public abstract void run();
}
