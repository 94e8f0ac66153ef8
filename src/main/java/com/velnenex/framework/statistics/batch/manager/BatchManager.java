package com.velnenex.framework.statistics.batch.manager;

import android.content.Context;

import com.velnenex.framework.statistics.GaManager;

/**
 * Batch mode of the statistics: while started (and GaConfig.batchEnabled), events are kept and
 * handed out together; release() stops it.
 */
public class BatchManager {
    private static final BatchManager INSTANCE = new BatchManager();
    private Context context;
    private boolean started;

    public static BatchManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (started) {
            return;
        }
        this.context = context == null ? null : context.getApplicationContext();
        started = GaManager.getInstance(this.context).getConfig().batchEnabled;
    }

    public synchronized void release() {
        started = false;
    }

    public synchronized void restart(Context context) {
        release();
        init(context);
    }

    public synchronized boolean isStarted() {
        return started;
    }
}
