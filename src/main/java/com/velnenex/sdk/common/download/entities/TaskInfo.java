/*
 * A plain mutable record of one download. TaskDatabase stores each public field in a task column
 * of the same meaning.
 */
package com.velnenex.sdk.common.download.entities;

import java.io.File;

/**
 * One download: its key (baseUrl), the URL fetched (realUrl), the local file and the length.
 */
public class TaskInfo {
    public File dlLocalFile;
    public String baseUrl;
    public String realUrl;
    /**
     * Held as an int, so lengths range up to Integer.MAX_VALUE bytes.
     */
    public int length;
    /** Bytes written so far. */
    public int finished;
    public String ip;

    public TaskInfo(File dlLocalFile, String baseUrl, String realUrl, int length, int finished) {
        this.dlLocalFile = dlLocalFile;
        this.baseUrl = baseUrl;
        this.realUrl = realUrl;
        this.length = length;
        this.finished = finished;
    }

    /**
     * Returns realUrl, not the key baseUrl.
     */
    public String getUrl() {
        return realUrl;
    }

    public String getFileName() {
        // Null when no local file is set.
        return dlLocalFile == null ? null : dlLocalFile.getName();
    }
}
