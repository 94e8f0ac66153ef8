/*
 * Records one chouchou entry from a chosen time, one color and one shape, saves it through the
 * injected ChouchouController, and lists recent records below the form. onCreate runs initViews,
 * initData and initListeners in that order: initData binds adapters to the views found by
 * initViews, and the listeners read the calendar that initData sets. The selection lists, the
 * records list and the calendar are shared by the listeners, buildModel, resetSelections and
 * onEventMainThread. After a save, the list, the empty view and the form reset are updated in
 * onEventMainThread according to the incoming event's action.
 */
package com.velnenex.calendar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnenex.app.common.util.DateUtils;
import com.velnenex.calendar.R;
import com.velnenex.calendar.adapter.ChouchouRecentRecordAdapter;
import com.velnenex.calendar.adapter.ChouchouSelectionAdapter;
import com.velnenex.calendar.response.ChouchouEvent;
import com.velnenex.calendar.controller.ChouchouController;
import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.listener.ChouchouSelectionListener;
import com.velnenex.calendar.callback.HabitAnalysisCallback;
import com.velnenex.calendar.model.ChouchouModel;
import com.velnenex.calendar.model.ChouchouSelectionModel;
import com.velnenex.calendar.util.DateFormatter;
import com.velnenex.framework.skin.SkinManager;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.framework.ui.views.LinearListView;
import com.velnenex.framework.ui.widgets.dialog.ConfirmDialog;

import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

/**
 * 记录臭臭界面
 */
public class ChouchouActivity extends CalendarBaseActivity {

	// 未选中任何选项时的下标
	private static final int NO_SELECTION = -1;

	private RelativeLayout timeLayout;
	private TextView timeText;
	private RecyclerView colorGrid;
	private RecyclerView shapeGrid;

	private LinearLayout allRecordLayout;
	private Button recordButton;

	private LinearListView recordList;
	private TextView recentLabel;

	/**
	 * Date taken from the intent, with hour and minute set by initData, initTime or the time
	 * picker and seconds always set to 0. Dividing its milliseconds by 1000 gives a whole-minute
	 * timestamp for hasRecord and buildModel.
	 */
	private Calendar calendar;

	private FrameLayout noDataLayout;

	public static final String KEY_CALENDAR = "calendar";
	/**
	 * FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context. The Calendar travels as
	 * a Serializable extra and is read back in initData.
	 */
	public static void enterActivity(Context context,Calendar calendar){
		Intent intent = new Intent(context, ChouchouActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(KEY_CALENDAR, calendar);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_chouchou;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		initViews();
		initData();
		initListeners();
	}

	/**
	 * 初始化界面
	 */
	private void initViews(){

		// The right title button opens the analysis screen with a FinishCallback, so that screen
		// can close this one when it reports it has finished.
		titleBarCommon.setTitle(R.string.chouchou_record).setRightText("臭臭分析").setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChouchouAnalysisActivity.enter(ChouchouActivity.this, new FinishCallback());
			}
		});

		timeLayout = (RelativeLayout) findViewById(R.id.rl_time);
		timeText = (TextView) findViewById(R.id.tv_time);
		colorGrid = (RecyclerView) findViewById(R.id.grid_color);
		colorGrid.setClipToPadding(false);
		// Colors scroll in one horizontal row. Shapes (below) use a six-column grid.
		LinearLayoutManager manager = new LinearLayoutManager(this) ;
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		colorGrid.setLayoutManager(manager);
		shapeGrid = (RecyclerView) findViewById(R.id.grid_shape);
		shapeGrid.setLayoutManager(new GridLayoutManager(this, 6));

		recordButton = (Button) findViewById(R.id.btn_record);
		allRecordLayout = (LinearLayout) findViewById(R.id.ll_all_record);
		recentLabel = (TextView) findViewById(R.id.tv_recent_label);

		recordList = (LinearListView) findViewById(R.id.lv);
		recordList.setDividerEnabled(true);
		noDataLayout=(FrameLayout) findViewById(R.id.layout_view_chouchou_nodata);
	}

	@Inject
	ChouchouController mController;

	private List<ChouchouSelectionModel> colorSelections;
	private List<ChouchouSelectionModel> shapeSelections;
	private ChouchouSelectionAdapter colorAdapter;
	private ChouchouSelectionAdapter shapeAdapter;

	private List<ChouchouModel> records;
	private ChouchouRecentRecordAdapter recentAdapter;

	private ChouchouSelectionListener selectionListener;

	/**
	 * 初始化数据
	 */
	private void initData(){

		// With no calendar extra, the entry defaults to today.
		if (getIntent().getSerializableExtra(KEY_CALENDAR) == null) {
			calendar = Calendar.getInstance();
		} else {
			calendar = (Calendar) getIntent().getSerializableExtra(KEY_CALENDAR);
		}
		// Keeps the passed date but takes hour and minute from the current time.
		Calendar now = Calendar.getInstance();
		// 当前时间
		calendar.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
		calendar.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
		calendar.set(Calendar.SECOND, 0);
		// Both adapters call this listener. It takes the first checked index in each list and
		// enables the record button only when both a color and a shape are checked. For example,
		// with color 3 checked and no shape, shapeIndex stays -1 and the button is disabled with
		// the no-click background.
		selectionListener = new ChouchouSelectionListener() {

			@Override
			public void onSelectionChanged() {
				int colorIndex = NO_SELECTION;
				for (int i = 0; i < colorSelections.size(); i++) {
					if (colorSelections.get(i).checked) {
						colorIndex = i;
						break;
					}
				}

				int shapeIndex = NO_SELECTION;
				for (int i = 0; i < shapeSelections.size(); i++) {
					if (shapeSelections.get(i).checked) {
						shapeIndex = i;
						break;
					}
				}

				if (colorIndex != NO_SELECTION && shapeIndex != NO_SELECTION){
					recordButton.setEnabled(true);
					SkinManager.getInstance().setBackground(recordButton, R.drawable.btn_red_selector);
				}else{
					recordButton.setEnabled(false);
					SkinManager.getInstance().setBackground(recordButton, R.drawable.btn_noclick_press);
				}
			}
		};

		// This must run after selectionListener is created, because the selection loaders pass it
		// to their adapters.
		initTime();
		loadColorSelections();
		loadShapeSelections();
		loadRecords();

		refreshRecords();
	}

	/**
	 * 监听
	 */
	private void initListeners(){

		timeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {// 选择时间
				showTimePicker();
			}
		});

		recordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 先查询是否有同时间的记录
				long datetime = calendar.getTimeInMillis() / 1000;
				// The seconds value is the same one buildModel stores, so the lookup checks the
				// minute that would be saved.
				if (mController.hasRecord(datetime)) {// 有记录
					int hour = calendar.get(Calendar.HOUR_OF_DAY);
					int minute = calendar.get(Calendar.MINUTE);
					// Hour and minute are padded to two digits, so 9:05 shows as "09" and "05". OK
					// saves with override set; cancel leaves everything unchanged.
					ConfirmDialog confirmDialog = new ConfirmDialog(ChouchouActivity.this,
							getString(R.string.hint),String.format(getString(R.string.chouchou_record_override),
									hour < 10 ? "0" + hour : hour,minute < 10 ? "0" + minute : minute));
					confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {

						@Override
						public void onOk() {
							saveRecord(true);
						}

						@Override
						public void onCancle() {

						}
					});
					confirmDialog.setOkButtonText(R.string.override);
					confirmDialog.show();
				} else {
					saveRecord(false);
				}

			}
		});

		allRecordLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChouchouActivity.this, ChouchouAllRecordActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * 保存记录
	 */
	private void saveRecord(boolean isOverride){

		ChouchouModel model = buildModel();
		mController.saveRecord(model, isOverride);
	}

	/**
	 * 显示时间选择框
	 */
	private void showTimePicker(){

		int hour = calendar.get(Calendar.HOUR_OF_DAY); // 小时
		int minute = calendar.get(Calendar.MINUTE); // 分
		// The last argument is true when the chosen date is not today.
		new com.velnenex.calendar.dialog.TimePickerDialog(this,hour,minute,
				!DateUtils.isSameDay(calendar, Calendar.getInstance())) {

			@Override
			public void onTimeSelected(boolean success, int hourOfDay, int minute) {
				// Text and calendar change only on success. Seconds are reset so the timestamp
				// stays on a whole minute.
				if (success) {
					timeText.setText((hourOfDay < 10 ? "0" + hourOfDay : hourOfDay) + ":" + (minute < 10 ? "0" + minute : minute));
					calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
					calendar.set(Calendar.MINUTE, minute);
					calendar.set(Calendar.SECOND, 0);
				}
			}
		}.show();
	}

	/**
	 * 初始化时间
	 */
	private void initTime(){

		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int minute = now.get(Calendar.MINUTE);
		// Pads each part to two digits, so 7:03 shows as "07:03". Only the time of day changes;
		// the calendar keeps its date.
		timeText.setText((hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute));
		calendar.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
		calendar.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
		calendar.set(Calendar.SECOND, 0);
	}

	/**
	 * 加载颜色选择
	 */
	private void loadColorSelections(){

		colorSelections =  mController.getSelectionColors();

		// The adapter receives the same list object whose checked flags buildModel and
		// resetSelections read.
		colorAdapter = new ChouchouSelectionAdapter(colorSelections, this, 0, selectionListener);
		colorGrid.setAdapter(colorAdapter);
	}

	/**
	 * 加载状态选择
	 */
	private void loadShapeSelections(){

		shapeSelections = mController.getSelectionTextures();

		shapeAdapter = new ChouchouSelectionAdapter(shapeSelections, this, 1, selectionListener);
		shapeGrid.setAdapter(shapeAdapter);
	}

	/**
	 * 加载记录
	 */
	private void loadRecords(){
		// The list mode is decided by whether the calendar's day is today. onEventMainThread
		// repeats the same test when it reloads.
		if (DateUtils.isSameDay(calendar, Calendar.getInstance())) {//如果是今天，则最近臭臭显示所有数据，否则只显示当天数据
			recentLabel.setText("最近臭臭");
			records = mController.getAllRecords();
			recentAdapter = new ChouchouRecentRecordAdapter(ChouchouActivity.this, records,true);
		} else {
			// The year is left out of the label when the chosen date falls in the current year.
			String pattern = calendar.get(Calendar.YEAR)==Calendar.getInstance().get(Calendar.YEAR)?"M月d日臭臭":"yyyy年M月d日臭臭";
			recentLabel.setText(DateFormatter.format(calendar.getTimeInMillis(),pattern));
			records = mController.getRecordsOn(calendar);

			recentAdapter = new ChouchouRecentRecordAdapter(ChouchouActivity.this, records,false);
		}
		recordList.setAdapter(recentAdapter);
		// The no-data view is shown only when the chosen list is empty.
		noDataLayout.setVisibility(records.size()==0?View.VISIBLE:View.GONE);
	}

	private void refreshRecords(){
		mController.syncRecords(true);
	}

	/**
	 * 组装对象
	 */
	private ChouchouModel buildModel(){
		// Selection indices are 0-based and stored 1-based. For example, color index 0 becomes
		// uiColor 1, which maps to code 2, and shape index 2 is stored as 3. With nothing checked,
		// the index -1 becomes 0: the color falls to the default 1 and the shape is 0.
		ChouchouModel model = new ChouchouModel();
		model.setDatetime(calendar.getTimeInMillis() / 1000);

		int colorIndex = NO_SELECTION;
		for (int i = 0; i < colorSelections.size(); i++) {
			if (colorSelections.get(i).checked) {
				colorIndex = i;
				break;
			}
		}
		int shapeIndex = NO_SELECTION;
		for (int i = 0; i < shapeSelections.size(); i++) {
			if (shapeSelections.get(i).checked) {
				shapeIndex = i;
				break;
			}
		}
		model.setColor(changeToColorCode(colorIndex + 1));
		model.setShape(shapeIndex + 1);

		return model;
	}

	/**
	 * ui颜色转化为接口协议颜色
	 */
	public int changeToColorCode(int uiColor) {
		// Maps a 1-based UI color position to a protocol code. uiColor 3 has no case, so it
		// returns 1 like 0 or any value above 12.
		int customColor = 1;
		switch (uiColor) {
			case 1:
				customColor = 2;
				break;
			case 2:
				customColor = 7;
				break;
			case 4:
				customColor = 10;
				break;
			case 5:
				customColor = 6;
				break;
			case 6:
				customColor = 8;
				break;
			case 7:
				customColor = 5;
				break;
			case 8:
				customColor = 3;
				break;
			case 9:
				customColor = 12;
				break;
			case 10:
				customColor = 9;
				break;
			case 11:
				customColor = 4;
				break;
			case 12:
				customColor = 11;
				break;
			default:
				customColor = 1;
				break;
		}

		return customColor;
	}

	/**
	 * Reloads the records for the current list mode first. Actions 1002 to 1005 each update the
	 * list and call CalendarController refresh(false); any other action only updates the no-data
	 * view at the end.
	 */
	public void onEventMainThread(ChouchouEvent event) {

		List<ChouchouModel> tempRecords = null;
		if (DateUtils.isSameDay(calendar, Calendar.getInstance())) {//如果是今天，则最近臭臭显示所有数据，否则只显示当天数据
			tempRecords = mController.getAllRecords();
		} else {
			tempRecords = mController.getRecordsOn(calendar);
		}

		switch (event.action) {
			case 1002:

				// The list is refilled in place, so records stays the object that was passed to
				// recentAdapter.
				records.clear();
				records.addAll(tempRecords);
				recentAdapter.notifyDataSetChanged();
				CalendarController.getInstance().refresh(false);
				break;
			case 1003:
				// The deleted record is matched by its datetime, and the returned list replaces
				// records.
				records = mController.removeRecord(((ChouchouModel)event.data).getDatetime(), records);
				recentAdapter.notifyDataSetChanged();
				CalendarController.getInstance().refresh(false);
				break;
			case 1004: // 保存数据成功


				ToastUtil.show(this, R.string.save_success);


				// The new record is inserted at index 0 so it heads the list.
				records.add(0, (ChouchouModel) event.data);
				recentAdapter.notifyDataSetChanged();
				CalendarController.getInstance().refresh(false);

				resetSelections();
				break;
			case 1005: // 修改数据成功

				ToastUtil.show(this, R.string.save_success);

				// The returned list from replaceRecord becomes records.
				records = mController.replaceRecord((ChouchouModel) event.data, records);
				recentAdapter.notifyDataSetChanged();
				CalendarController.getInstance().refresh(false);

				resetSelections();
				break;
		}
		// Runs after every action, including ones not handled above.
		noDataLayout.setVisibility(records.size()==0?View.VISIBLE:View.GONE);
	}

	/*重置选择的选项*/
	private void resetSelections() {
		// Clears every check and redraws both grids. The listener call then disables the record
		// button, and initTime moves the time back to now while keeping the date.
		for (ChouchouSelectionModel selectionModel : colorSelections) {
			selectionModel.checked = false;
		}
		for (ChouchouSelectionModel selectionModel : shapeSelections) {
			selectionModel.checked = false;
		}
		colorAdapter.notifyDataSetChanged();
		shapeAdapter.notifyDataSetChanged();

		selectionListener.onSelectionChanged();

        initTime();
	}

	/**
	 * Passed to the analysis screen. When that screen calls onFinished, this activity closes.
	 */
	class FinishCallback implements HabitAnalysisCallback {

		@Override
		public void onFinished(Object obj) {
			finish();
		}
	}
}
