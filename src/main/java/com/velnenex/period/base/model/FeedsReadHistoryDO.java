/*
 * A plain bean that FeedsReadHistoryManager saves as a read-history row, with its selections using
 * the columns id, type and time. The no-argument constructor and updateInfo let an instance be
 * made empty and filled later.
 */
package com.velnenex.period.base.model;

/**
 * One read feed entry: its id and type, and when it was read (epoch ms).
 */
public class FeedsReadHistoryDO {
    private long id;
    private int type;
    private long time;

    public FeedsReadHistoryDO() {
    }

    public FeedsReadHistoryDO(long id, int type, long time) {
        updateInfo(id, type, time);
    }

    /**
     * Sets all three fields together, so one instance can be reused for another entry.
     */
    public void updateInfo(long id, int type, long time) {
        this.id = id;
        this.type = type;
        this.time = time;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }
}
