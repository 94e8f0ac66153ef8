/*
 * Bus event about poop records: an action code and an optional payload.
 */
package com.velnenex.calendar.response;

/**
 * Bus event of the poop records. action: 1002 records changed (synced with the server),
 * reload; 1003 deleted, 1004 saved new, 1005 saved edited (data = the ChouchouModel).
 */
public class ChouchouEvent extends BaseResponse {
    /**
     * Only 1002 has a named constant. The other codes are passed as plain ints.
     */
    public static final int ACTION_RELOAD = 1002;

    public int action;
    /**
     * Left null by the one-argument constructor, as with a reload.
     */
    public Object data;

    public ChouchouEvent(int action) {
        this.action = action;
    }

    public ChouchouEvent(int action, Object data) {
        this.action = action;
        this.data = data;
    }
}
