/*
 * State-change event that fills both name pairs at once, so readers may use either type or action,
 * and either extra or data.
 */
package com.velnenex.calendar.response;

/**
 * A state change of the calendar screens. type and action hold the same code, extra and data
 * the same value.
 */
public class StateEvent extends BaseResponse {
    public int type;
    public int action;
    public Object extra;
    public Object data;

    /**
     * With this constructor extra and data stay null.
     */
    public StateEvent(int type) {
        this.type = type;
        this.action = type;
    }

    public StateEvent(int type, Object extra) {
        this(type);
        this.extra = extra;
        this.data = extra;
    }
}
