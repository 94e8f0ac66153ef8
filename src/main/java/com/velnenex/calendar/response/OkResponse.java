/*
 * Success status response that passes its code and optional data to StatusResponse.
 */
package com.velnenex.calendar.response;

// 成功
public class OkResponse extends StatusResponse {

    public static final int CODE_OK = 0;

    public OkResponse(int code, Object data) {
        super(code, data);
    }

    public OkResponse(int code) {
        super(code);
    }
}
