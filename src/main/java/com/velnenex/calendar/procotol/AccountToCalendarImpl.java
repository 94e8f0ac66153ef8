/*
 * Exposes account-side hooks to the calendar module under the "AccountToCalendar" protocol name.
 * Each method forwards one call to a calendar singleton: SyncManager for the sync counter and
 * timestamp, CalendarSyncManager for uploading records, and RecordController for reading all
 * records.
 */
package com.velnenex.calendar.procotol;

import android.content.Context;

import com.meiyou.framework.summer.Protocol;
import com.velnenex.app.common.task.RxTask;
import com.velnenex.calendar.controller.RecordController;
import com.velnenex.calendar.sync.CalendarSyncManager;
import com.velnenex.calendar.sync.SyncManager;
import com.velnenex.framework.app.AppContextHolder;

import java.util.List;

@Protocol("AccountToCalendar")
public class AccountToCalendarImpl {

    public void resetSyncCount(Context context) {
        SyncManager.getInstance(context).resetSyncCount();
    }

    public String getSyncTimestamp() {
        return SyncManager.getInstance(AppContextHolder.getContext()).getSyncTimestamp();
    }

    /**
     * Always passes true as the first argument; type and task go through unchanged.
     */
    public void doSyncRecordToServerTask(int type, RxTask task) {
        CalendarSyncManager.getInstance().syncRecordToServer(true, type, task);
    }

    public List getAllRecordList() {
        return RecordController.getInstance().getAllRecordList(AppContextHolder.getContext());
    }


}
