package com.velnenex.calendar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnenex.calendar.model.ChouchouRecordModel;
import com.velnenex.calendar.util.DateFormatter;

import java.util.List;

/**
 * All poop records, one row per day: the date and how many times.
 */
public class ChouchouAllRecordAdapter extends BaseAdapter {

    private final Context context;
    private final List<ChouchouRecordModel> records;

    public ChouchouAllRecordAdapter(Context context, List<ChouchouRecordModel> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public ChouchouRecordModel getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChouchouRecordModel day = getItem(position);
        TextView row = new TextView(context);
        row.setText(DateFormatter.format(day.getCalendar() * 1000, "yyyy年M月d日") + "  臭臭" + day.getCount() + "次");
        return row;
    }
}
