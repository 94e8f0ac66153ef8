/*
 * Shows every chouchou record from the injected ChouchouController, or an empty tip through
 * EmptyTipController when there are none. onCreate creates the tip controller before loadRecords
 * needs it. onEventMainThread re-reads the records on every ChouchouEvent and toggles the list and
 * tip to match. For actions 1001 and 1002 it also refreshes the list.
 */
package com.velnenex.calendar.activity;

import android.os.Bundle;
import android.view.View;

import com.velnenex.calendar.R;
import com.velnenex.calendar.adapter.ChouchouAllRecordAdapter;
import com.velnenex.calendar.response.ChouchouEvent;
import com.velnenex.calendar.controller.ChouchouController;
import com.velnenex.calendar.controller.EmptyTipController;
import com.velnenex.calendar.model.ChouchouRecordModel;
import com.velnenex.framework.ui.views.LinearListView;

import java.util.List;

import javax.inject.Inject;

/**
 * 臭臭所有记录界面
 */
public class ChouchouAllRecordActivity extends CalendarBaseActivity {

	private LinearListView recordList;
	private List<ChouchouRecordModel> records;
	private ChouchouAllRecordAdapter adapter;
	private EmptyTipController emptyTipController;
	@Inject
	ChouchouController mController;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_chouchou_all_record;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		emptyTipController=new EmptyTipController(this);
		initViews();
		loadRecords();
	}

	private void initViews(){

		titleBarCommon.setTitle(R.string.all_record);

		recordList = (LinearListView) findViewById(R.id.lv);
		recordList.setDividerEnabled(true);
	}
	private void loadRecords(){

		records= mController.getRecordModels();
		// The adapter is created only for a non-empty list, so it stays null when the screen opens
		// with no records.
		if (records.size() > 0) {
            recordList.setVisibility(View.VISIBLE);
            emptyTipController.hide();
			adapter = new ChouchouAllRecordAdapter(ChouchouAllRecordActivity.this, records);
			recordList.setAdapter(adapter);
		} else {
            recordList.setVisibility(View.GONE);
			emptyTipController.show(getString(R.string.empty_chouchou_tip));
		}
	}

	public void onEventMainThread(ChouchouEvent event) {

		List<ChouchouRecordModel> tempRecords=mController.getRecordModels();
		if(tempRecords.size()==0){
			recordList.setVisibility(View.GONE);
			emptyTipController.show(getString(R.string.empty_chouchou_tip));
		}else{
			recordList.setVisibility(View.VISIBLE);
			emptyTipController.hide();
		}

		switch (event.action) {
			case 1001:
			case 1002:
								// The list is refilled in place, so records stays the object held
								// by the adapter.
								records.clear();
								records.addAll(tempRecords);
								// A null adapter means the screen opened empty, so the adapter is
								// created here on the first records.
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								} else {
									adapter = new ChouchouAllRecordAdapter(ChouchouAllRecordActivity.this, records);
									recordList.setAdapter(adapter);
								}
		}
	}
}
