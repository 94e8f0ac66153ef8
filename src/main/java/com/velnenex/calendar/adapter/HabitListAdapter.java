/*
 * Builds a two-line row per habit: the icon, name and count on the first line, the advice text on
 * the second. A tap opens HabitAnalysisSuggestActivity with an advice type. When the adapter's
 * context is a HabitAnalysisOneActivity, that activity maps the habit name to the type; in any
 * other context the breakfast type is used.
 */
package com.velnenex.calendar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenex.calendar.activity.HabitAnalysisOneActivity;
import com.velnenex.calendar.activity.HabitAnalysisSuggestActivity;
import com.velnenex.calendar.model.HabitModel;

import java.util.List;

/**
 * Habit rows of the habit analysis: icon, name, times recorded, advice line. Tapping a row opens
 * the advice page of that habit.
 */
public class HabitListAdapter extends ListItemAdapter<HabitModel> {

    public HabitListAdapter(Context context, List<HabitModel> habits) {
        super(context, habits);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HabitModel habit = getItem(position);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(habit.name + "  " + habit.count + "次");
        title.setCompoundDrawablesWithIntrinsicBounds(habit.icon, 0, 0, 0);
        row.addView(title);
        TextView des = new TextView(context);
        des.setText(habit.des);
        row.addView(des);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice depends on the adapter's context, so the per-habit type is used only
                // when the adapter was created with that activity and not with an application
                // context.
                int type = context instanceof HabitAnalysisOneActivity
                        ? ((HabitAnalysisOneActivity) context).getAdviceType(habit.name)
                        : HabitAnalysisSuggestActivity.TYPE_BREAKFAST;
                HabitAnalysisSuggestActivity.enter(context, type);
            }
        });
        return row;
    }
}
