/*
 * Public-field record of one love, with its method flag and time.
 */
package com.velnenex.calendar.model;

/**
 * One love (爱爱) of a day. loveMethod 1 = protected, 0 = not.
 */
public class LoveModel {
    public int loveMethod;
    public long loveTime;

    public LoveModel() {
    }

    public LoveModel(int loveMethod, long loveTime) {
        this.loveMethod = loveMethod;
        this.loveTime = loveTime;
    }
}
