/*
 * LinearLayout that turns a ListAdapter into plain child views: fillViews removes every child and
 * adds one view per row, up to maxCount, with optional 1px dividers between rows. A
 * DataSetObserver registered on the current adapter triggers the same rebuild whenever the data
 * changes, and setAdapter moves that registration from the old adapter to the new one.
 */
package com.velnenex.framework.ui.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A vertical list without scrolling of its own (for use inside a ScrollView): one child per
 * adapter row, rebuilt when the adapter's data changes.
 */
public class LinearListView extends LinearLayout {
    private ListAdapter adapter;
    /**
     * Row cap; MAX_VALUE means no cap.
     */
    private int maxCount = Integer.MAX_VALUE;
    private boolean dividerEnabled;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public LinearListView(Context context) {
        this(context, null);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setDividerEnabled(boolean enabled) {
        this.dividerEnabled = enabled;
        fillViews();
    }

    public void setAdapter(ListAdapter adapter) {
        setAdapter(adapter, Integer.MAX_VALUE);
    }

    /** Shows at most maxCount rows. */
    public void setAdapter(ListAdapter adapter, int maxCount) {
        // The previous adapter is unregistered first, or its changes would keep rebuilding this
        // view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        this.maxCount = maxCount;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillViews();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    private void fillViews() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        // With 10 rows and maxCount 3, rows 0 to 2 are shown; a zero or negative cap shows none.
        int count = Math.min(adapter.getCount(), maxCount);
        for (int i = 0; i < count; i++) {
            // A divider goes before every row except the first, so n rows get n-1 dividers.
            if (dividerEnabled && i > 0) {
                View divider = new View(getContext());
                divider.setBackgroundColor(0xFFE5E5E5);
                addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
            }
            // convertView is always null, so every row view is created anew on each rebuild.
            addView(adapter.getView(i, null, this));
        }
    }
}
