/*
 * Analysis-side view of one feeding, built from stored records. Unlike LactationModel it has a
 * third, mixed weiyangType, and it keeps the qinwei time in minutes and the bottle amount split
 * into two doses.
 */
package com.velnenex.calendar.model;

/**
 * One feeding (喂养) as shown in the analysis: time, type and amounts.
 */
public class LactationWeiyangModel {
    private long calendar;
    private int weiyangType; // 1 breast, 2 bottle, 3 mixed
    /**
     * Minutes, by name. LactationModel keeps the qinwei time in seconds per side.
     */
    private long qinweiMinute;
    /**
     * pingweiMuruDose and pingweiNaifenDose are separate totals, so a mixed feeding (type 3) can
     * carry both at once.
     */
    private float pingweiMuruDose;
    private float pingweiNaifenDose;

    public long getCalendar() {
        return calendar;
    }

    public void setCalendar(long calendar) {
        this.calendar = calendar;
    }

    public int getWeiyangType() {
        return weiyangType;
    }

    public void setWeiyangType(int weiyangType) {
        this.weiyangType = weiyangType;
    }

    public long getQinweiMinute() {
        return qinweiMinute;
    }

    public void setQinweiMinute(long qinweiMinute) {
        this.qinweiMinute = qinweiMinute;
    }

    public float getPingweiMuruDose() {
        return pingweiMuruDose;
    }

    public void setPingweiMuruDose(float pingweiMuruDose) {
        this.pingweiMuruDose = pingweiMuruDose;
    }

    public float getPingweiNaifenDose() {
        return pingweiNaifenDose;
    }

    public void setPingweiNaifenDose(float pingweiNaifenDose) {
        this.pingweiNaifenDose = pingweiNaifenDose;
    }
}
