/*
 * Lists one text row per recorded day with the date and that day's count, making a new TextView on
 * every call instead of reusing convertView.
 */
package com.velnenex.calendar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenex.calendar.model.ChouchouRecordModel;
import com.velnenex.calendar.util.DateFormatter;

import java.util.List;

/**
 * All poop records, one row per day: the date and how many times.
 */
public class ChouchouAllRecordAdapter extends ListItemAdapter<ChouchouRecordModel> {

    public ChouchouAllRecordAdapter(Context context, List<ChouchouRecordModel> records) {
        super(context, records);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChouchouRecordModel day = getItem(position);
        TextView row = new TextView(context);
        // DateFormatter.format takes milliseconds, as RecordListAdapter shows by passing
        // getTimeInMillis, so the stored seconds are multiplied by 1000.
        row.setText(DateFormatter.format(day.getCalendar() * 1000, "yyyy年M月d日") + "  臭臭" + day.getCount() + "次");
        return row;
    }
}
