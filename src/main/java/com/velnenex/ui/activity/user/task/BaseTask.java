/*
 * Raw AsyncTask base whose pre-execute, post-execute and cancel hooks only pass through to
 * AsyncTask, leaving the background work and its result handling to subclasses.
 */
package com.velnenex.ui.activity.user.task;

import android.os.AsyncTask;

/**
 * Base of the user tasks: a plain AsyncTask; subclasses override the raw
 * doInBackground(Object[]) and onPostExecute(Object).
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class BaseTask extends AsyncTask {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
