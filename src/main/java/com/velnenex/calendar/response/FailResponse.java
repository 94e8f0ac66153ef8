/*
 * Failure status response that passes its code and optional bundle to StatusResponse.
 */
package com.velnenex.calendar.response;

// 失败
public class FailResponse extends StatusResponse {
    public static final int FLAG_ONE = 1;

    public FailResponse(int code, Object bundle) {
        super(code, bundle);
      }

    public FailResponse(int code) {
        super(code);
    }
}
