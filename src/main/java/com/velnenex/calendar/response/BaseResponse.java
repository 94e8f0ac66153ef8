/*
 * Common empty base type for the calendar's events and responses.
 */
package com.velnenex.calendar.response;

/**
 * Base of the calendar's responses and events.
 */
public class BaseResponse {
    public BaseResponse() {
    }
}
