/*
 * Generic command event: an int action and an optional payload, which stays null with the
 * one-argument constructor.
 */
package com.velnenex.calendar.response;

/**
 * A command to the calendar screens (action code, optional data).
 */
public class CommandEvent extends BaseResponse {
    public int action;
    public Object data;

    public CommandEvent(int action) {
        this.action = action;
    }

    public CommandEvent(int action, Object data) {
        this.action = action;
        this.data = data;
    }
}
