/*
 * A TaskPool with one worker thread and an unbounded queue, so tasks run strictly one after
 * another in the order they were submitted.
 */
package com.velnenex.sdk.common.task;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A pool of one thread: its tasks run one at a time, in the order given.
 */
public class SerialTaskPool extends TaskPool {
    public SerialTaskPool(ThreadFactory threadFactory) {
        super(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory,
                new ThreadPoolExecutor.AbortPolicy());
        // Lets the single thread end after 30 idle seconds; the next task starts a new one.
        getExecutor().allowCoreThreadTimeOut(true);
    }
}
