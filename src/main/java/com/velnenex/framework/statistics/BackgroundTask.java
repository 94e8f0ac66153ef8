/*
 * Runs doInBackground on one shared worker thread and posts its result to onPostExecute on the
 * main looper. All instances share a single-thread executor, so tasks run one at a time in
 * submission order, and a slow task delays every later one.
 */
package com.velnenex.framework.statistics;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small AsyncTask: doInBackground on a worker thread, onPostExecute on the main thread.
 */
public abstract class BackgroundTask<Params, Progress, Result> {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        // If doInBackground throws, that run ends before posting, so onPostExecute is skipped.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                // Posting to MAIN puts onPostExecute on the main thread even when execute was
                // called from another thread.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
