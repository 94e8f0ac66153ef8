/*
 * Started through enter, which stores the listener statically and passes the login flag and the
 * old user id as extras. The OK button merges the records, refreshes the calendar and starts a
 * sync. It then hands the listener this activity before finishing.
 */
package com.velnenex.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnenex.account.R;
import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.controller.RecordController;
import com.velnenex.calendar.sync.SyncManager;
import com.velnenex.period.base.activity.MenstrualBaseActivity;
import com.velnenex.ui.ActivityCallback;

/**
 * Shown after a login when there are records on the phone or on the account: on OK the records of
 * the phone's previous user (0: signed out) are merged into the signed-in user's and synced, then
 * the callback is told.
 */
public class SynchroNewActivity extends MenstrualBaseActivity {
	/**
	 * Static, so one pending listener is shared by all instances; a later enter call replaces an
	 * earlier one.
	 */
	private static ActivityCallback callback;

	public static void enter(Context context, boolean fromLogin, int oldUserId, ActivityCallback cb) {
		callback = cb;
		Intent intent = new Intent(context, SynchroNewActivity.class);
		intent.putExtra("from_login", fromLogin);
		intent.putExtra("old_user_id", oldUserId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_synchro_new;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBarCommon.setTitle("同步记录");
		((TextView) findViewById(R.id.tv_synchro_tip)).setText(
				"已登录账号，本机的记录将与账号中的记录合并保存。");
		findViewById(R.id.btn_synchro_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The merge runs before the calendar refresh and the sync, so both see the merged
				// records; a missing extra gives 0.
				RecordController.getInstance().mergeFrom(getIntent().getIntExtra("old_user_id", 0));
				CalendarController.getInstance().notifyDataChanged(true);
				SyncManager.getInstance(SynchroNewActivity.this).sync();
				ActivityCallback cb = callback;
				// Cleared before the call, so the listener fires at most once and the static field
				// stops holding it.
				callback = null;
				if (cb != null) cb.onCallback(SynchroNewActivity.this);
				finish();
			}
		});
	}
}
