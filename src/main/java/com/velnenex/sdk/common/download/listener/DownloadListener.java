/*
 * Callback contract for one download's lifecycle. Calls arrive on the download threads, not the
 * main thread.
 */
package com.velnenex.sdk.common.download.listener;

import java.io.File;

/**
 * Told about a download (on the download threads).
 */
public interface DownloadListener {
    void onStart(String fileName, String url);

    /** Percent done, 0..100. */
    void onProgress(int percent);

    void onSuccess(File file);

    void onFail(String message);
}
