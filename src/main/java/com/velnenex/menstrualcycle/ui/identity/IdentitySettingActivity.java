/*
 * Lets the user pick an identity mode and then opens the screen the caller asked for, or home if
 * none was given. Each of the four identity views maps to a mode value through
 * ModeChangePresenter.modeOf. ModeChangePresenter.whenReady decides whether choose runs at once or
 * only after the pregnancy due-date flow finishes. choose stores the value through the calendar
 * router and closes this screen.
 */
package com.velnenex.menstrualcycle.ui.identity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.meiyou.framework.summer.ProtocolInterpreter;
import com.velnenex.menstrualcycle.R;
import com.velnenex.menstrualcycle.protocol.CalendarRouterMainStub;
import com.velnenex.menstrualcycle.ui.HomeActivity;
import com.velnenex.period.base.activity.MenstrualBaseActivity;

/**
 * Choose the identity mode after a first login (period, preparing, pregnant, mother; pregnant once
 * its due date is picked and saved); then the given screen (or home) opens.
 */
public class IdentitySettingActivity extends MenstrualBaseActivity implements View.OnClickListener {
	/**
	 * This is static so enterActivity can hand the follow-up screen to the instance it starts. It
	 * is cleared once used, so a later open without a next intent falls back to home.
	 */
	private static Intent nextIntent;

	public static void enterActivity(Context context, int mode, Intent next) {
		nextIntent = next;
		Intent intent = new Intent(context, IdentitySettingActivity.class);
		intent.putExtra("mode", mode);
		// NEW_TASK lets callers start this screen from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_identity_setting;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBarCommon.setTitle("选择身份");
		findViewById(R.id.identity_normal).setOnClickListener(this);
		findViewById(R.id.identity_prepare).setOnClickListener(this);
		findViewById(R.id.identity_pregnancy).setOnClickListener(this);
		findViewById(R.id.identity_mother).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Choosing pregnant while not already pregnant first runs the due-date flow, and choose
		// runs only if that flow proceeds. Cancelling leaves this screen open with the mode
		// unchanged.
		final int value = ModeChangePresenter.modeOf(v.getId());
		ModeChangePresenter.whenReady(this, value, new Runnable() {
			@Override
			public void run() {
				choose(value);
			}
		});
	}

	private void choose(int value) {
		ProtocolInterpreter.getDefault().create(CalendarRouterMainStub.class).setIdentifyModelValue(value);
		if (nextIntent != null) {
			startActivity(nextIntent);
			nextIntent = null;
		} else {
			startActivity(HomeActivity.getHomeIntent());
		}
		// The screen is finished after the next one starts, so going back does not return to the
		// identity choice.
		finish();
	}
}
