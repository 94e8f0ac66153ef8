/*
 * Shows a RecyclerView of colour or shape choices, each built in code as an icon square above a
 * small label. The checked state lives on the shared models themselves, so whoever holds the list
 * can read the choice from it. A tap flips the tapped model, clears all the others, rebinds every
 * row and then tells the listener.
 */
package com.velnenex.calendar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenex.calendar.R;
import com.velnenex.calendar.listener.ChouchouSelectionListener;
import com.velnenex.calendar.model.ChouchouSelectionModel;

import java.util.List;

/**
 * Colour (type 0) or shape (type 1) choices of the poop record screen. One item at most is
 * checked; tapping it again unchecks it.
 */
public class ChouchouSelectionAdapter extends RecyclerView.Adapter<ChouchouSelectionAdapter.Holder> {

    private final List<ChouchouSelectionModel> items;
    private final Context context;
    /**
     * With 0, each item is two icon widths wide; with any other value, each item fills the
     * parent's width.
     */
    private final int type;
    private final ChouchouSelectionListener listener;

    public ChouchouSelectionAdapter(List<ChouchouSelectionModel> items, Context context, int type,
                                    ChouchouSelectionListener listener) {
        this.items = items;
        this.context = context;
        this.type = type;
        this.listener = listener;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final View icon;
        final TextView label;

        Holder(LinearLayout view, View icon, TextView label) {
            super(view);
            this.icon = icon;
            this.label = label;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        // 36 dp in pixels: at a density of 2.0 this gives 72 px, and a type 0 item is then 144 px
        // wide.
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        View icon = new View(context);
        item.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView label = new TextView(context);
        label.setTextSize(11);
        item.addView(label);
        item.setLayoutParams(new RecyclerView.LayoutParams(type == 0 ? size * 2 : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(item, icon, label);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final ChouchouSelectionModel model = items.get(position);
        holder.icon.setBackgroundResource(model.icon);
        holder.label.setText(model.name);
        // The row's selected state and the label colour both follow model.checked, so the rebind
        // after a tap shows the new check.
        holder.itemView.setSelected(model.checked);
        holder.label.setTextColor(context.getResources().getColor(model.checked ? R.color.red_b : R.color.black));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is read before the loop clears every model, this one included;
                // read after the loop, a tap on a checked item would check it again instead of
                // unchecking it.
                boolean check = !model.checked;
                for (ChouchouSelectionModel m : items) {
                    m.checked = false;
                }
                model.checked = check;
                // The whole list is rebound because the row that was checked before may be
                // anywhere in it.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onSelectionChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
