/*
 * Event carrying one day's Calendar and its pregnancy-chance rate.
 */
package com.velnenex.calendar.response;

import java.util.Calendar;

/**
 * Pregnancy chance of one day.
 */
public class DayRateEvent extends BaseResponse {
    public Calendar calendar;
    public int rate;

    public DayRateEvent(Calendar calendar, int rate) {
        this.calendar = calendar;
        this.rate = rate;
    }
}
