/*
 * Status response for sync results. Its codes 1000 to 1003 match those of PageStatusResponse, and
 * 1000 also equals DEFAULT_ERROR_CODE.
 */
package com.velnenex.calendar.response;

public class SyncStatusResponse extends StatusResponse {

    public static final int CODE_EMPTY = 1000;   //空数据
    public static final int CODE_RETRY = 1001;   //需要重试
    public static final int CODE_SYNC = 1002;    //需要进行批量的同步
    public static final int CODE_LIMIT = 1003;   //达到总记录数上线

    public SyncStatusResponse(int code, Object data) {
        super(code, data);
    }

    public SyncStatusResponse(int code) {
        super(code);
    }
}
