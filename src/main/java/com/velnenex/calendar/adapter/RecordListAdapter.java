/*
 * Makes one text row per day record, with the record's Calendar formatted as a Chinese
 * year-month-day date followed by the habit names HabitManagerCalendar returns for it.
 */
package com.velnenex.calendar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenex.calendar.mananger.analysis.HabitManagerCalendar;
import com.velnenex.calendar.model.CalendarRecordModel;
import com.velnenex.calendar.util.DateFormatter;

import java.util.List;

/**
 * Day records with habits, one row per day: the date and the habits done.
 */
public class RecordListAdapter extends ListItemAdapter<CalendarRecordModel> {

    public RecordListAdapter(Context context, List<CalendarRecordModel> records) {
        super(context, records);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CalendarRecordModel record = getItem(position);
        TextView row = new TextView(context);
        // The Calendar's own milliseconds go straight to the formatter, unlike the poop adapters,
        // which multiply stored seconds by 1000.
        row.setText(DateFormatter.format(record.getmCalendar().getTimeInMillis(), "yyyy年M月d日") + "  " + HabitManagerCalendar.getDoneNames(record));
        return row;
    }
}
