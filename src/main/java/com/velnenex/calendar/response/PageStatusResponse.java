/*
 * Status response for paged results. Its four codes run from 1000 to 1003, the same values
 * SyncStatusResponse uses, so only the class tells them apart.
 */
package com.velnenex.calendar.response;

/**
 * 分页的返回response
 */
public class PageStatusResponse extends StatusResponse {
    public static final int CODE_EMPTY = 1000;
    public static final int CODE_RETRY = 1001;
    public static final int CODE_SYNC = 1002;
    public static final int CODE_LIMIT = 1003;

    public PageStatusResponse(int code, Object data) {
        super(code, data);
    }

    public PageStatusResponse(int code) {
        super(code);
    }
}
