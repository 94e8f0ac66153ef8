/*
 * Public-field pair of a day and its pregnancy-chance rate.
 */
package com.velnenex.calendar.model;

import java.util.Calendar;

public class PregnancyRateModel {
    public Calendar calendar;
    public int rate;

    public PregnancyRateModel(Calendar calendar, int rate) {
        this.calendar = calendar;
        this.rate = rate;
    }
}
