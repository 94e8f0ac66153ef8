/*
 * Runs one HTTP call as the work of a background task: empty params mean a GET, otherwise the
 * params string is sent as a JSON POST body. Any exception becomes a failed HttpResult, and the
 * result is posted to the callback on the main thread.
 */
package com.velnenex.sdk.common.task.core;

import com.velnenex.sdk.common.http.HttpClient;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.sdk.common.http.JsonRequestBody;
import com.velnenex.sdk.wrapper.callback.RequestCallback;

/**
 * One request: a GET, or a POST of the JSON params when there are any. The result (a failed
 * one when no answer came) goes to the callback on the main thread.
 */
public class HttpTask extends Task {
    private final String url;
    private final String params;
    private final RequestCallback callback;

    public HttpTask(String url, String params, RequestCallback callback) {
        // Every HttpTask falls into the "network" group.
        super("network");
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public HttpTask setListener(TaskListener listener) {
        super.setListener(listener);
        return this;
    }

    @Override
    protected void execute() {
        HttpResult result;
        try {
            if (params == null || params.length() == 0) {
                result = new HttpClient().request(url, HttpClient.GET, null, null);
            } else {
                result = new HttpClient().request(url, HttpClient.POST, null, new JsonRequestBody(params, null));
            }
        } catch (Exception e) {
            // An exception becomes a result with success false, code -1 and the exception's
            // message, so the callback still gets a result.
            result = new HttpResult();
            result.setSuccess(false);
            result.setErrorCode(-1);
            result.setErrorMessage(e.getMessage());
        }
        // Copied into a final local so the main-thread runnable can capture it.
        final HttpResult r = result;
        if (callback != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(r);
                }
            });
        }
    }
}
