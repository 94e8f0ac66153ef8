/*
 * Interface bound to the "AccountToCalendar" protocol name by its annotation. Through it the
 * account module resets the sync count, reads the sync timestamp, starts a record sync that
 * reports to an RxTask, and gets all records as a raw List.
 */
package com.velnenex.calendar.procotol.router.stub;

import android.content.Context;

import com.meiyou.framework.summer.ProtocolShadow;
import com.velnenex.app.common.task.RxTask;

import java.util.List;

/**
 * What the account module asks of the calendar ("AccountToCalendar", AccountToCalendarImpl).
 */
@ProtocolShadow("AccountToCalendar")
public interface AccountToCalendarStub {
    void resetSyncCount(Context context);

    String getSyncTimestamp();

    void doSyncRecordToServerTask(int type, RxTask task);

    List getAllRecordList();
}
