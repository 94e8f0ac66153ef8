/*
 * Base response carrying an integer code and optional typed data, both public and set at
 * construction.
 */
package com.velnenex.calendar.response;

public class StatusResponse<T> extends BaseResponse {

    public static final int DEFAULT_ERROR_CODE = 1000;

    public int code;
    public T data;

    public StatusResponse(int code, T data) {
        this.code = code;
        this.data = data;
    }

    /**
     * Leaves data null.
     */
    public StatusResponse(int code) {
        this.code = code;
    }
}
