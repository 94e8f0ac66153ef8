package com.velnenex.calendar.activity.lifeway;

import android.os.Bundle;
import android.view.View;

import com.velnenex.calendar.R;
import com.velnenex.calendar.adapter.RecordListAdapter;
import com.velnenex.calendar.controller.EmptyTipController;
import com.velnenex.calendar.controller.ManagerRegistry;
import com.velnenex.calendar.model.CalendarRecordModel;
import com.velnenex.framework.ui.views.LinearListView;
import com.velnenex.period.base.activity.MenstrualBaseActivity;

import java.util.List;

/**
 * All day records with habits (life-way records), newest first, or the empty tip.
 */
public class LifeWayAllRecordActivity extends MenstrualBaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.layout_analy_habit_record;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitleRes(R.string.calendar_all_record_title);
        EmptyTipController emptyTip = new EmptyTipController(this);
        LinearListView listView = (LinearListView) findViewById(R.id.mydata_list_id);
        List<CalendarRecordModel> records = ManagerRegistry.getInstance().getHabitManager().getHabitRecords();
        if (records == null || records.isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyTip.showEmptyTip(getString(R.string.empty_harbit_tip));
        } else {
            emptyTip.hideEmptyTip();
            listView.setAdapter(new RecordListAdapter(this, records));
        }
    }
}
