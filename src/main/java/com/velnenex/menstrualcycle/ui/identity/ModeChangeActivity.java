/*
 * Opens the mode-change screen and hands its work to ModeChangePresenter. onCreate builds the
 * presenter over the parent view, sets its mode to 1, clears the title, loads data and registers
 * with ErrorReporter. onResume forwards to the presenter. The static entry points put "mode" and
 * "isFromSettingUI" extras on a NEW_TASK intent. One operation type re-applies the skin.
 */
package com.velnenex.menstrualcycle.ui.identity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meiyou.framework.summer.ProtocolInterpreter;
import com.velnenex.app.common.util.ErrorReporter;
import com.velnenex.app.common.util.ExtendOperationListener;
import com.velnenex.menstrualcycle.R;
import com.velnenex.menstrualcycle.protocol.CalendarRouterMainStub;
import com.velnenex.period.base.activity.MenstrualBaseActivity;

public class ModeChangeActivity extends MenstrualBaseActivity implements ExtendOperationListener {
	private final static String TAG = "ModeChangeActivity";

	ModeChangePresenter presenter;


	public static void enterActivity(Context context) {
		// When no mode is given, it is taken from CalendarRouterMainStub, created through
		// ProtocolInterpreter.
		enterActivity(context, ProtocolInterpreter.getDefault().create(CalendarRouterMainStub.class).getIdentifyModelValue(), false);
	}

	public static void enterActivity(Context context, int mode) {
		enterActivity(context, mode, false);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets any Context, including a non-activity one, start this screen.
	 */
	public static void enterActivity(Context context, int mode, boolean isFromSettingUI) {
		Intent intent = new Intent();
		intent.setClass(context, ModeChangeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("mode", mode);
		intent.putExtra("isFromSettingUI", isFromSettingUI);
		context.startActivity(intent);
	}

	/**
	 * Builds the same intent as enterActivity with isFromSettingUI set to false, but returns it
	 * unstarted.
	 */
	public static Intent getToIntent(Context context, int mode) {
		Intent intent = new Intent();
		intent.setClass(context, ModeChangeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("mode", mode);
		intent.putExtra("isFromSettingUI", false);
		return intent;
	}


	@Override
	public int getLayoutId() {
		return R.layout.layout_mode_change_activity;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The presenter must exist before loadData here and before onResume forwards to it.
		initPresenter();
		titleBarCommon.setTitle("");
		presenter.loadData();
		// This registration is paired with unregister in onDestroy.
		ErrorReporter.getInstance().register(this);
	}

	private void initPresenter() {
		presenter = new ModeChangePresenter(this, super.getParentView());
		presenter.setMode(1);
	}


	@Override
	protected void onResume() {
		super.onResume();
		presenter.onResume();
	}

	@Override
	public void finish() {
		super.finish();

	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		ErrorReporter.getInstance().unregister(this);
	}

	@Override
	public void excuteExtendOperation(int entityType, Object obj) {
		// Only this operation type is handled. It re-applies the current skin to the screen.
		if (entityType == -1060003) {
			updateSkin();
		}
	}

}
