/*
 * Base of the list adapters here: it keeps the given context and item list, counts a null list as
 * empty, returns items by position and uses the position as the row id.
 */
package com.velnenex.calendar.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a list of items; subclasses make the rows.
 */
public abstract class ListItemAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final List<T> items;

    protected ListItemAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
