/*
 * A plain mutable record of one block, mirrored column for column by a thread row. id identifies
 * the block and baseUrl ties it to its task.
 */
package com.velnenex.sdk.common.download.entities;

import java.io.File;

/**
 * One block of a download: the bytes start..end (inclusive) still to fetch into the file.
 * start moves forward as bytes arrive.
 */
public class ThreadInfo {
    public File dlLocalFile;
    public String baseUrl;
    public String realUrl;
    /**
     * Both ends are inclusive, so a block from 0 to 999 holds 1000 bytes.
     */
    public int start;
    public int end;
    public String id;
    public String ip;

    public ThreadInfo(File dlLocalFile, String baseUrl, String realUrl, int start, int end, String id, String ip) {
        this.dlLocalFile = dlLocalFile;
        this.baseUrl = baseUrl;
        this.realUrl = realUrl;
        this.start = start;
        this.end = end;
        this.id = id;
        this.ip = ip;
    }
}
