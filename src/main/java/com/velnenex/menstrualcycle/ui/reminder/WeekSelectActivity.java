/*
 * Lets the user tick the repeat weekdays of a custom reminder. The starting flags and the listener
 * arrive through static fields set by enterActivity, since the instance is created by the system.
 * One checkbox is built per name in week_name_asc and pre-checked from the colon-separated flags.
 * Leaving the screen, by back or by the finish button, hands the listener one 0 or 1 per checkbox.
 */
package com.velnenex.menstrualcycle.ui.reminder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.velnenex.menstrualcycle.R;
import com.velnenex.period.base.activity.MenstrualBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the repeat weekdays of a custom reminder. The flags ("1:0:1:0:0:0:0", Monday first) go
 * back through the listener when the screen is left.
 */
public class WeekSelectActivity extends MenstrualBaseActivity {
    /**
     * These are static hand-offs from enterActivity to the started instance, and only one pending
     * pick is held at a time.
     */
    private static String weeks;
    private static WeekSelectListener listener;
    private final List<CheckBox> boxes = new ArrayList<CheckBox>();

    public interface WeekSelectListener {
        void onWeeksSelected(List<Integer> weeks);
    }

    public static void enterActivity(Context context, String weeks, WeekSelectListener listener) {
        WeekSelectActivity.weeks = weeks;
        WeekSelectActivity.listener = listener;
        Intent intent = new Intent(context, WeekSelectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_week_select;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBarCommon.setTitle("重复");
        LinearLayout container = (LinearLayout) findViewById(R.id.week_select_container);
        String[] names = getResources().getStringArray(R.array.week_name_asc);
        String[] flags = weeks == null ? new String[0] : weeks.split(":");
        for (int i = 0; i < names.length; i++) {
            CheckBox box = new CheckBox(this);
            box.setText(names[i]);
            // Missing flags leave their boxes unchecked, and flags beyond the name count are
            // ignored. For example, weeks "1:0" with seven names checks only the first box.
            box.setChecked(i < flags.length && "1".equals(flags[i]));
            container.addView(box);
            boxes.add(box);
        }
        findViewById(R.id.week_select_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The finish button goes through onBackPressed so it delivers the result the same
                // way back does.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (listener != null) {
            List<Integer> result = new ArrayList<Integer>();
            for (CheckBox box : boxes) {
                // Results are in name order, one entry per box, so the list length equals the
                // number of names, not the number of flags.
                result.add(box.isChecked() ? 1 : 0);
            }
            listener.onWeeksSelected(result);
            // The listener is cleared so the result is delivered only once and the static field no
            // longer holds it.
            listener = null;
        }
        super.onBackPressed();
    }
}
