/*
 * Checks that AnimatedAdapterWrapper sets translationY on the rows that getView hands back. Rows
 * that existed before the last notifyDataSetChanged rest at 0. The first row appended after it
 * starts shifted down by its own height. RowsAdapter returns the convertView it is given, so every
 * test row is a laid-out 200×80 FrameLayout and only the wrapper changes it.
 */
package com.velnenex.framework.ui.animation;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** A row appended after a data change slides up from its own height; other rows rest. */
@RunWith(RobolectricTestRunner.class)
public class AnimatedAdapterWrapperTest {

    /**
     * getView returns convertView unchanged, so any translation comes from the wrapper alone.
     */
    static class RowsAdapter extends BaseAdapter {
        final List<String> rows = new ArrayList<String>();

        public int getCount() {
            return rows.size();
        }

        public Object getItem(int i) {
            return rows.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(int i, View convertView, ViewGroup parent) {
            return convertView;
        }
    }

    /**
     * The layout gives the row a height of 80, which is the expected slide offset.
     */
    private static View laidOutRow() {
        View row = new FrameLayout(RuntimeEnvironment.getApplication());
        row.layout(0, 0, 200, 80);
        return row;
    }

    @Test
    public void appendedRowSlidesIn() {
        RowsAdapter rows = new RowsAdapter();
        rows.rows.add("a");
        rows.rows.add("b");
        AnimatedAdapterWrapper wrapper = new AnimatedAdapterWrapper(rows);
        assertEquals(0f, wrapper.getView(0, laidOutRow(), null).getTranslationY(), 0f);
        assertEquals(0f, wrapper.getView(1, laidOutRow(), null).getTranslationY(), 0f);

        rows.rows.add("c");
        rows.rows.add("d");
        wrapper.notifyDataSetChanged();
        View appended = wrapper.getView(2, laidOutRow(), null);
        // Row 2 is the first appended row and starts at its height of 80. Row 3 was appended too,
        // yet it rests at 0.
        assertEquals(80f, appended.getTranslationY(), 0f);
        assertEquals(0f, wrapper.getView(3, laidOutRow(), null).getTranslationY(), 0f);
        // scrolling back over an existing row does not animate it again
        View first = laidOutRow();
        first.setTranslationY(30f);
        // The wrapper resets the stale 30 back to 0 rather than leaving it.
        assertEquals(0f, wrapper.getView(0, first, null).getTranslationY(), 0f);
    }

    @Test
    public void wrappedArrayAdapterTellsTheListOfChanges() {
        // An empty adapter with resource 0, used only to check how change notices are passed on.
        ArrayAdapter<String> rows = new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0);
        AnimatedAdapterWrapper wrapper = new AnimatedAdapterWrapper(rows);
        final int[] changes = new int[1];
        // as a list view does when the wrapper is set as its adapter
        wrapper.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        wrapper.notifyDataSetChanged();
        // Exactly one onChanged, so the wrapper passes the notice on once.
        assertEquals(1, changes[0]);
    }
}
