/*
 * Lists every recorded habit entry, or shows an empty tip when there are none. `onCreate` builds
 * the empty-tip controller, title bar and list view, takes the `ManagerRegistry` instance, then
 * calls `loadRecords`. That method subscribes a task that fetches records from the habit manager
 * to a subscriber that passes them to `showRecords`. A null list leaves the screen untouched, an
 * empty list shows the tip, and a non-empty one fills the list adapter. `onDestroy` removes the
 * disposables grouped under `TAG`.
 */
package com.velnenex.calendar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velnenex.app.common.util.ActivityLauncher;
import com.velnenex.calendar.R;
import com.velnenex.calendar.adapter.RecordListAdapter;
import com.velnenex.calendar.controller.EmptyTipController;
import com.velnenex.calendar.controller.ManagerRegistry;
import com.velnenex.calendar.controller.rx.ObservableSubscriber;
import com.velnenex.calendar.controller.rx.OnNextTask;
import com.velnenex.calendar.controller.rx.SubscriptionManager;
import com.velnenex.calendar.model.CalendarRecordModel;
import com.velnenex.framework.ui.views.LinearListView;
import com.velnenex.period.base.activity.MenstrualBaseActivity;

import java.util.List;

public class HabitAnalysisRecordActivity extends MenstrualBaseActivity
{
	private static final String TAG="HabitAnalysisRecordActivity";
	private ManagerRegistry managerRegistry;
	private EmptyTipController emptyTipController;

	private LinearListView listView;

	/**
	 * `FLAG_ACTIVITY_NEW_TASK` lets a non-activity context start this screen.
	 */
	public static void enter(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, HabitAnalysisRecordActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		emptyTipController = new EmptyTipController(this);
		initTitleBar();
		initListView();
		// Must be assigned before `loadRecords`, because the task reads `managerRegistry` to reach
		// the habit manager.
		managerRegistry = ManagerRegistry.getInstance();
		loadRecords();
	}

	private void initListView() {
		listView = (LinearListView)findViewById(R.id.mydata_list_id);
	}

	private void loadRecords(){
		SubscriptionManager.subscribe(new OnNextTask() {
			@Override
			protected Object startOnNext() {
				return loadRecordList();
			}

			protected List<CalendarRecordModel> loadRecordList(){
				return managerRegistry.getHabitManager().getHabitRecords();
			}
		},new ObservableSubscriber("HabitAnalysisRecordActivity","intLogic") {
			@Override
			public void onNext(Object o) {
				// The unchecked cast relies on the paired task returning the list from
				// `getHabitRecords`.
				handleRecords((List<CalendarRecordModel>)o);
			}

			public void handleRecords(List<CalendarRecordModel> records){
				// A null list is skipped, so neither the tip nor the list is changed.
				if(records!=null){
					showRecords(records);
				}
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_analy_habit_record;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		SubscriptionManager.getInstance().removeDisposables(TAG);
		super.onDestroy();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar(){

		getTitleBar().setTitleRes(R.string.calendar_all_record_title).setClickListeners(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HabitAnalysisRecordActivity.this.onBackPressed();
			}
		},null).setLeftButton(R.drawable.nav_btn_back, -1);
	}

	/**
	 * 显示记录
	 */
	private void showRecords(List<CalendarRecordModel> recordList){
		// Tip and list are toggled together so only one of them is visible at a time.
		if(recordList.isEmpty()){
			emptyTipController.showEmptyTip(getString(R.string.empty_harbit_tip));
			listView.setVisibility(View.GONE);
		}else {
			listView.setVisibility(View.VISIBLE);
			emptyTipController.hideEmptyTip();
			// The adapter gets the application context rather than this activity.
			listView.setAdapter(new RecordListAdapter(getApplicationContext(), recordList));
			ActivityLauncher.trace("fillListView");
		}
	}
}
