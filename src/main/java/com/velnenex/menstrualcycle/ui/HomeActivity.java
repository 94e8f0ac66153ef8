/*
 * Hosts the home screen. On creation it whitens the title bar, puts one CalendarFragment into the
 * frame container unless the fragment manager already holds one, turns on skinning, and hands the
 * activity to HomeInitializer. The back key needs two presses within two seconds: the first only
 * shows a toast and records the time, and the second finishes the activity and kills the process.
 * The static helpers build or start it from the application context.
 */
package com.velnenex.menstrualcycle.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.velnenex.calendar.activity.CalendarFragment;
import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.framework.skin.SkinManager;
import com.velnenex.framework.statistics.StatisticsAgent;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.menstrualcycle.R;
import com.velnenex.menstrualcycle.manager.HomeInitializer;
import com.velnenex.period.base.activity.MenstrualBaseActivity;

public class HomeActivity extends MenstrualBaseActivity {
	private CalendarFragment calendarFragment;

	/**
	 * The start comes from the application context rather than an activity, so
	 * FLAG_ACTIVITY_NEW_TASK is required by Android.
	 */
	public static void entryActivity() {
		Intent intent = new Intent(AppContextHolder.getContext(), HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppContextHolder.getContext().startActivity(intent);
	}

	/**
	 * Builds the same intent as entryActivity, but returns it for the caller to start or wrap.
	 */
	public static Intent getHomeIntent() {
		Intent intent = new Intent(AppContextHolder.getContext(), HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_home_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleBarCommon.setBackgroundColor(Color.WHITE);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// a recreated activity (e.g. on rotation) gets its calendar back from the saved state
		calendarFragment = (CalendarFragment) fm.findFragmentById(R.id.homeFrameContainer);
		if (calendarFragment == null) {
			calendarFragment = new CalendarFragment();
			ft.add(R.id.homeFrameContainer, calendarFragment);
		}
		// The transaction is committed even when nothing was added. Allowing state loss keeps the
		// commit from throwing if state has already been saved.
		ft.commitAllowingStateLoss();

		initSkin();

		new HomeInitializer().init(this);
	}

	private void initSkin() {
		// The SkinManager singleton is initialised with the app context, resources and assets
		// before skinning is enabled.
		SkinManager.getInstance().init(AppContextHolder.getContext(), getResources(), getAssets());
		SkinManager.getInstance().setSkinEnabled(true);
	}

	/**
	 * Time in milliseconds of the last back press that did not exit. It starts at 0, so the first
	 * press always lands in the toast branch.
	 */
	private long lastBackPressTime;

	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// Example: a press at 10000 ms is recorded. A press at 11500 gives 1500, which is at most
		// 2000, so the app exits. A press at 12500 instead gives 2500, which only restarts the
		// window.
		if (currentTime - lastBackPressTime <= 2000) {
			super.onBackPressed();
			// After super.onBackPressed finishes the activity, the whole process is ended instead
			// of returning to any other task state.
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			lastBackPressTime = currentTime;
			ToastUtil.show("再次点击退出" + getString(R.string.app_name));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		StatisticsAgent.onActivityDestroy(this);
	}

}
