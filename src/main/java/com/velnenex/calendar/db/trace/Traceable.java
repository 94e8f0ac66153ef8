/*
 * Contract for records that are traced; the primary key dates their leaves.
 */
package com.velnenex.calendar.db.trace;

public interface Traceable {
    void beginTrace();
    void stopTrace();
    TraceDataComponent getTraceDataModel();
    String getPrimaryKey();
}
