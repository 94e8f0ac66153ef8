/*
 * Bundles what the pregnancy-odds script needs for one day: the user info JSON, the loves JSON and
 * the day record.
 */
package com.velnenex.calendar.model;

/**
 * Input of the pregnancy-odds script for one day: user info JSON and the day's loves JSON.
 */
public class LovePregnancyRateModel {
    /**
     * Public, yet it also has a getter and setter. The other two fields are private.
     */
    public String userInfo;
    private String loveJson;
    private CalendarRecordModel recordModel;

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public String getLoveJson() {
        return loveJson;
    }

    public void setLoveJson(String loveJson) {
        this.loveJson = loveJson;
    }

    public CalendarRecordModel getRecordModel() {
        return recordModel;
    }

    public void setRecordModel(CalendarRecordModel recordModel) {
        this.recordModel = recordModel;
    }
}
