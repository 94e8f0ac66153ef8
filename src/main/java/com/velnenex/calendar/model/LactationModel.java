/*
 * Ormlite entity for one feeding, stored in the "lactation" table. Each annotated field is one
 * column. The weiyangType value decides which group of columns applies: the qinwei left/right
 * seconds for type 1, or pingweiType and pingweiDose for type 2. Records are flagged through opt
 * rather than removed.
 */
package com.velnenex.calendar.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A feeding record (ormlite table "lactation"). Times are epoch millis; opt 2 = deleted.
 */
@DatabaseTable(tableName = "lactation")
public class LactationModel {
    /**
     * Filled in by ormlite when the row is inserted. There is no setter, so a new object reports 0
     * until then.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private long calendar;
    /**
     * beginTime and endTime are both epoch millis and mark the span of the feeding.
     */
    @DatabaseField
    private long beginTime;
    @DatabaseField
    private long endTime;
    @DatabaseField
    private int weiyangType; // 1 breast, 2 bottle
    /**
     * The two qinwei fields keep separate second counts for the left and right side.
     */
    @DatabaseField
    private long qinweiLeftSecond;
    @DatabaseField
    private long qinweiRightSecond;
    @DatabaseField
    private int pingweiType; // 1 formula, 2 breast milk
    /**
     * Dose as a float, so fractional amounts are kept.
     */
    @DatabaseField
    private float pingweiDose;
    /**
     * 2 marks the record as deleted. Other values stay as written by callers.
     */
    @DatabaseField
    private int opt;

    public int getId() {
        return id;
    }

    public long getCalendar() {
        return calendar;
    }

    public void setCalendar(long calendar) {
        this.calendar = calendar;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getWeiyangType() {
        return weiyangType;
    }

    public void setWeiyangType(int weiyangType) {
        this.weiyangType = weiyangType;
    }

    public long getQinweiLeftSecond() {
        return qinweiLeftSecond;
    }

    public void setQinweiLeftSecond(long qinweiLeftSecond) {
        this.qinweiLeftSecond = qinweiLeftSecond;
    }

    public long getQinweiRightSecond() {
        return qinweiRightSecond;
    }

    public void setQinweiRightSecond(long qinweiRightSecond) {
        this.qinweiRightSecond = qinweiRightSecond;
    }

    public int getPingweiType() {
        return pingweiType;
    }

    public void setPingweiType(int pingweiType) {
        this.pingweiType = pingweiType;
    }

    public float getPingweiDose() {
        return pingweiDose;
    }

    public void setPingweiDose(float pingweiDose) {
        this.pingweiDose = pingweiDose;
    }

    public int getOpt() {
        return opt;
    }

    public void setOpt(int opt) {
        this.opt = opt;
    }
}
