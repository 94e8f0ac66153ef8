/*
 * Shows a habit analysis screen with a summary, a per-habit list and an empty state. `enter` and
 * `getNotifyIntent` build the launch intent. `onCreate` then builds the helper, the analysis
 * manager and the title bar, and calls `loadData`. `loadData` runs `LoadHabitListTask` through
 * `SubscriptionManager`; the task fills `mLifeWayModel` and `habitData` as side effects. A
 * non-empty `habitData` leads to the summary and to `fillChart`, which builds one `HabitModel` per
 * habit from the habit manager's counts; otherwise an empty view is inflated from a `ViewStub`.
 * The static callback is shared by all instances, and disposables are grouped under `TAG` so
 * `onDestroy` can remove them.
 */
package com.velnenex.calendar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenex.app.common.util.ActivityLauncher;
import com.velnenex.app.common.util.ErrorReporter;
import com.velnenex.calendar.R;
import com.velnenex.calendar.activity.lifeway.LifeWayAllRecordActivity;
import com.velnenex.calendar.activity.main.HabitHelper;
import com.velnenex.calendar.adapter.HabitListAdapter;
import com.velnenex.calendar.callback.HabitAnalysisCallback;
import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.controller.ManagerRegistry;
import com.velnenex.calendar.controller.rx.ObservableSubscriber;
import com.velnenex.calendar.controller.rx.OnNextTask;
import com.velnenex.calendar.controller.rx.SubscriptionManager;
import com.velnenex.calendar.mananger.analysis.LifeWayAnalysisManager;
import com.velnenex.calendar.model.HabitModel;
import com.velnenex.calendar.model.LifeWayModel;
import com.velnenex.framework.ui.views.LinearListView;
import com.velnenex.sdk.core.Logger;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 生活习惯分析页
 */
public class HabitAnalysisOneActivity extends  AnalysisBaseActivity
{
	private static final String TAG="HabitAnalysisOneActivity";
	/**
	 * Static, so it outlives any single instance. It is set by `enter`, cleared by
	 * `getNotifyIntent` and `onDestroy`, and only read by the empty view's button.
	 */
	private static HabitAnalysisCallback callback;
	private HabitHelper habitHelper;
	/**
	 * Index order is shared with `habitIconIds`, `habitDescriptions`, the counts list from
	 * `getHabitCounts`, the switch in `getAdviceType` and the `contents` array of
	 * `HabitAnalysisSuggestActivity`. Reordering one without the others mismatches names, counts
	 * and advice.
	 */
	public static String[] habitTitle= {"早饭", "水果", "喝水", "运动", "散步", "便便"};

	public static int[] habitIconIds=new int[]{
		R.drawable.trans,
		R.drawable.trans,
		R.drawable.trans,
		R.drawable.trans,
		R.drawable.trans,
		R.drawable.trans
	};

	private ManagerRegistry managerRegistry;
	private ViewStub emptyStub;
	private TextView emptyTextView;
	private LinearLayout emptyLayout;
	private LinearListView listView;
	/**
	 * Written by `LoadHabitListTask` and read in the subscriber's `onNext`; null or empty means
	 * there are no habit records to show.
	 */
	private HashMap habitData;

	/**
	 * Stores the caller's callback in the static field before starting. `FLAG_ACTIVITY_NEW_TASK`
	 * lets a non-activity context, such as a service or the application, start the screen.
	 */
	public static void enter(Context context, HabitAnalysisCallback externalCallback) {
		callback = externalCallback;
		Intent intent = new Intent();
		intent.setClass(context, HabitAnalysisOneActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Returns the intent without starting it, for use by a notification. Clearing `callback` means
	 * the empty view's button only reports and finishes.
	 */
	public static Intent getNotifyIntent(Context context)
	{
		callback = null;
		Intent intent = new Intent();
		intent.setClass(context, HabitAnalysisOneActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	@Override
	public int getChildLayoutId() {
		return R.layout.layout_analy_habit_1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// `habitHelper` must exist before `initTitleBar`, which calls `habitHelper.initViews`.
		// `analysisManager` must be set before `loadData`, whose task reads it.
		habitHelper=new HabitHelper(this,1);
		habitHelper.initRxJavaKey(TAG);
		analysisManager = new LifeWayAnalysisManager(this);
		initTitleBar();
		loadData();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar(){
		getTitleBar().setTitle("习惯分析");
		getTitleBar().setLeftButton(R.drawable.nav_btn_back, -1).setClickListeners(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HabitAnalysisOneActivity.this.onBackPressed();
			}
		},null);
		titleBarCommon.getRightTextView().setText(getResources().getText(R.string.calendar_all_record_title));
		titleBarCommon.getRightTextView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityLauncher.start(getApplicationContext(),LifeWayAllRecordActivity.class);
			}
		});
		initLoadingView();
		habitHelper.initViews();

		emptyStub=(ViewStub)findViewById(R.id.vs_no_habit);
		listView=(LinearListView)findViewById(R.id.lv_habit_data_list);
		View headView=findViewById(R.id.rl_habit_head_layout);
		// The cast assumes the head view sits inside a `LinearLayout`; its top margin is forced to
		// zero.
		LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)headView.getLayoutParams();
		params.topMargin=0;
		headView.setLayoutParams(params);
	}

	private void showEmptyView(){
		// The null check on `emptyLayout` keeps inflation to a single time, since a `ViewStub`
		// cannot be inflated twice once it has replaced itself in the layout.
		if(emptyLayout==null) {
			View v = emptyStub.inflate();
			emptyLayout = (LinearLayout) v.findViewById(R.id.ll_no_sleep_record);
			emptyTextView = (TextView) v.findViewById(R.id.tv_sleep_no_data);
			emptyTextView.setText(getResources().getString(R.string.empty_harbit_tip));
			v.findViewById(R.id.bt_sleep_no_data).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Reports code -202, hands a null record to the callback if one was supplied,
					// reports -102, then closes this screen.
					ErrorReporter.getInstance().report(-202, "");
					if (callback != null) {
						callback.onRecordClick(null);
					}
					ErrorReporter.getInstance().report(-102, "");
					HabitAnalysisOneActivity.this.finish();
				}
			});
		}
	}

	private void loadData(){
		managerRegistry = ManagerRegistry.getInstance();

		LoadHabitListTask loadHabitListTask=new LoadHabitListTask();
		// The task's return value is ignored here; the branch is chosen only from `habitData`,
		// which the task set before `onNext` runs.
		ObservableSubscriber<Object> habitListTask=new ObservableSubscriber<Object>(TAG,"initLogic"){
			@Override
			public void onNext(Object o) {
				if (habitData != null && !habitData.isEmpty()) {
					Logger.e(TAG, "=== 生活习惯的数据不为空 ===");
					habitHelper.showHabitSummary(habitData);
					fillChart();
				} else {
					Logger.e(TAG, "=== 没有记录  显示空的记录界面 ===");
					showNoRecord();
					findViewById(R.id.bottom_container).setVisibility(View.VISIBLE);
					hideLoadingView();
				}
			}
		};
		SubscriptionManager.subscribe(loadHabitListTask,habitListTask);
	}

	private void showNoRecord(){
		showEmptyView();
		// `showEmptyView` must run first, because `emptyLayout` stays null until the stub is
		// inflated.
		emptyLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	public LifeWayModel mLifeWayModel;
	private LifeWayAnalysisManager analysisManager;

	@Override
	public void onClick(View v) {

	}

	private void fillChart()
	{
		// `Observable.just` reads the pregnancy mode immediately, on the calling thread.
		// `buildHabitModels` then runs on whatever schedulers `schedulerTransformer` applies. The
		// disposable is stored under `TAG` so `onDestroy` removes it.
		Disposable disposable = Observable.just(CalendarController.getInstance().getModeController().isPregnancyMode())
				.map(new Function<Boolean, List<HabitModel>>() {
					@Override
					public List<HabitModel> apply(Boolean pregnancyMode) throws Exception {
						return buildHabitModels(pregnancyMode);
					}
				})
				.compose(SubscriptionManager.wrapTransformer(SubscriptionManager.schedulerTransformer))
				.subscribe(new Consumer<List<HabitModel>>(){
					@Override
					public void accept(List<HabitModel> habitModels) throws Exception {
						findViewById(R.id.bottom_container).setVisibility(View.VISIBLE);
						hideLoadingView();
						// An empty result leaves the list without an adapter, but the bottom
						// container is already visible and the loading view hidden.
						if (habitModels!=null&&!habitModels.isEmpty()) {
							listView.setAdapter(new HabitListAdapter(HabitAnalysisOneActivity.this, habitModels),15);
						}else{
							Logger.d(TAG, "--- habitModels 出现异常请检查 ---");
						}
					}
				}, new SubscriptionManager.ErrorConsumer("fillChartPrepare"));

		SubscriptionManager.getInstance().addDisposable(TAG,disposable);
	}

	/**
	 * Builds one model per title, taking the count at the same index of `dataValues`, so that list
	 * needs at least six entries. When `needRemoveMovement` is true, index 3 (运动) is skipped; when
	 * false, index 4 (散步) is skipped, so five models come back either way. For example, true
	 * yields 早饭, 水果, 喝水, 散步, 便便.
	 */
	private List<HabitModel> buildHabitModels(boolean needRemoveMovement) {
		List<HabitModel> habitModels = new ArrayList<HabitModel>();
		List<Integer> dataValues = managerRegistry.getHabitManager().getHabitCounts();
		for (int i = 0, count = habitTitle.length; i < count; i++) {
			HabitModel habitModel = new HabitModel();
			habitModel.name = habitTitle[i];
			habitModel.count = dataValues.get(i);
			habitModel.icon = habitIconIds[i];
			habitModel.des = habitDescriptions[i];
			// `&&` binds tighter than `||`, so this reads as (true and index 3) or (false and
			// index 4).
			if (needRemoveMovement && i == 3 || !needRemoveMovement && i == 4) {
				continue;
			}
			habitModels.add(habitModel);

		}
		return habitModels;
	}

	private String[] habitDescriptions = new String[]{
			"一日之计在于晨，要坚持每天吃早饭哦！",
			"多吃水果，才能补充各种维生素哦！",
			"每天多喝水，保持身体必需水分！",
			"无论多忙，一定要每天抽时间运动哦！",
			"散步是适用于整个孕期的运动胎教！",
			"有规律的定时排便，对身体有很大益处！"
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Linear search for the title's position, mapped to the suggestion type at that same position.
	 * A title not found falls back to `TYPE_BREAKFAST`, and a null title throws on `equals`.
	 */
	public int getAdviceType(String title) {
		int length = habitTitle.length;
		for (int i = 0; i < length; i++) {
			if (title.equals(habitTitle[i])) {
				switch (i) {
					case 0:
						return HabitAnalysisSuggestActivity.TYPE_BREAKFAST;
					case 1:
						return HabitAnalysisSuggestActivity.TYPE_FRUIT;
					case 2:
						return HabitAnalysisSuggestActivity.TYPE_DRINK;
					case 3:
						return HabitAnalysisSuggestActivity.TYPE_SPORT;
					case 4:
						return HabitAnalysisSuggestActivity.TYPE_SANBU;
					case 5:
						return HabitAnalysisSuggestActivity.TYPE_BIAN;
				}
			}
		}
		return HabitAnalysisSuggestActivity.TYPE_BREAKFAST;
	}

	@Override
	protected void onDestroy() {
		callback = null;
		// `managerRegistry` was assigned in `loadData`, called from `onCreate`.
		managerRegistry.release();
		SubscriptionManager.getInstance().removeDisposables(TAG);
		super.onDestroy();
	}

	private class LoadHabitListTask extends OnNextTask<Object>{

		@Override
		protected Object startOnNext() {
			// Both fields are filled here and consumed later by the subscriber in `loadData`. The
			// returned 0 only signals completion.
			mLifeWayModel = analysisManager.getLifeWayModel();
			habitData = habitHelper.fetchHabitRecords();
			return 0;
		}
	}
}
