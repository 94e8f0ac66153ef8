/*
 * Turns RecordController's list of all records around into AllRecordModel items, each pairing a
 * record's Calendar with the record itself.
 */
package com.velnenex.calendar.controller;

import android.content.Context;

import com.velnenex.calendar.model.AllRecordModel;
import com.velnenex.calendar.model.CalendarRecordModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Every recorded day of the user, newest first.
 */
public class AllRecordController {
    private static final AllRecordController INSTANCE = new AllRecordController();

    public static AllRecordController getInstance() {
        return INSTANCE;
    }

    public List<AllRecordModel> getAllRecords(Context context) {
        List<CalendarRecordModel> records = RecordController.getInstance().getAllRecordList(context);
        List<AllRecordModel> list = new ArrayList<AllRecordModel>();
        // Reading from the last index reverses the source order, so the result is newest first
        // when RecordController's list is oldest first.
        for (int i = records.size() - 1; i >= 0; i--) {
            list.add(new AllRecordModel(records.get(i).getmCalendar(), records.get(i)));
        }
        return list;
    }
}
