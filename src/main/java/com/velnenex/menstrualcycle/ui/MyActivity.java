/*
 * Shows the user's profile page. It displays the login state, the nickname and avatar, and
 * editable cycle and period lengths, and routes taps to reminders, login or account data,
 * analysis, about, settings and cache clearing. Cycle and period values are read from
 * UserInfoCache in onCreate, edited through number-picker dialogs that write straight back to the
 * cache and post EventBus events, and compared with their starting values in onDestroy to decide
 * whether to sync. The activity registers with ErrorReporter for the lifetime of the screen so
 * that avatar-related operations reload the avatar.
 */
package com.velnenex.menstrualcycle.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.app.common.util.ErrorReporter;
import com.velnenex.app.common.util.ExtendOperationListener;
import com.velnenex.calendar.mananger.js.CalendarJsManager;
import com.velnenex.calendar.response.TypedResponse;
import com.velnenex.calendar.util.CalendarDateUtil;
import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.framework.statistics.StatisticsAgent;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.framework.ui.views.RoundedImageView;
import com.velnenex.framework.ui.webview.cache.WebViewCacheManager;
import com.velnenex.menstrualcycle.R;
import com.velnenex.menstrualcycle.dialog.NumberPickerDialog;
import com.velnenex.menstrualcycle.event.CalendarEvent;
import com.velnenex.menstrualcycle.data.UserInfoCache;
import com.velnenex.menstrualcycle.ui.reminder.ReminderActivity;
import com.velnenex.menstrualcycle.ui.setting.AboutAppActivity;
import com.velnenex.menstrualcycle.ui.setting.DataActivity;
import com.velnenex.menstrualcycle.ui.setting.SystemSettingActivity;
import com.velnenex.menstrualcycle.ui.setting.UserDataController;
import com.velnenex.period.base.activity.MenstrualBaseActivity;
import com.velnenex.app.common.util.ActivityLauncher;
import com.velnenex.sdk.common.taskold.AsyncTaskHelper;
import com.velnenex.sdk.core.StringUtil;
import com.velnenex.ui.activity.user.controller.AvatarLoader;
import com.velnenex.ui.activity.user.controller.NicknameController;
import com.velnenex.ui.activity.user.controller.UserSyncManager;
import com.velnenex.ui.activity.user.login.LoginActivity;
import com.meiyou.sdk.common.image.ImageLoader;

import de.greenrobot.event.EventBus;

/**
 * Description:我的-页面
 *
 */
public class MyActivity extends MenstrualBaseActivity implements View.OnClickListener,
		ExtendOperationListener {

	/**
	 * Shared cache holding the stored cycle and period lengths. Both dialogs write to it directly.
	 */
	private UserInfoCache cycleSettings;
	private UserDataController settingsHelper;
	private int originalCycleDays;                  // 月经周期初始长度
	private int originalPeriodDays;                // 经期初始长度
	private TextView nickNameTv;                   // 昵称
	private TextView dataTipTv;                    // 账号数据同步提示文案
	private View loginPageBtn;
	private TextView menstrualTimeTv;
	private TextView menstrualCycleTv;
	/**
	 * Current cycle length. It seeds the cycle dialog and is compared with originalCycleDays in
	 * onDestroy.
	 */
	private int cycleDays;
	/**
	 * Current period length. It plays the same role as cycleDays for the period dialog.
	 */
	private int periodDays;
	private RoundedImageView avatarView;

	public static void entryActivity() {
		ActivityLauncher.launch(MyActivity.class);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_my_activity;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Login happens in another activity, so the nickname and tip are refreshed each time the
		// user returns here.
		refreshLoginState();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The order matters: loadSettings must fill periodDays and cycleDays before initViews
		// shows them. The view fields must exist before refreshLoginState and setAvatar use them.
		loadSettings();

		initViews();

		refreshLoginState();
		setListeners();

		setAvatar();
	}

	private void loadSettings() {
		cycleSettings = UserInfoCache.getInstance(getApplicationContext());
		settingsHelper = UserDataController.getInstance();

		periodDays = cycleSettings.getPeriodDuration();
		cycleDays = cycleSettings.getCycleDays();
		originalCycleDays = cycleDays;
		originalPeriodDays = periodDays;
	}

	private void initViews() {
		titleBarCommon.setTitle("");

		loginPageBtn = findViewById(R.id.my_login_page_btn);

		nickNameTv = (TextView) findViewById(R.id.my_nickName_tv);
		dataTipTv = (TextView) findViewById(R.id.my_data_tip_tv);
		menstrualTimeTv = (TextView) findViewById(R.id.menstrual_time_tv);
		menstrualCycleTv = (TextView) findViewById(R.id.menstrual_cycle_tv);
		avatarView = (RoundedImageView) findViewById(R.id.iv_my_avatar);

		findViewById(R.id.menstrual_time_ll).setOnClickListener(this);
		findViewById(R.id.menstrual_cycle_ll).setOnClickListener(this);

		// Appending "" makes a String. Passing the int to setText would treat it as a resource id.
		menstrualTimeTv.setText(periodDays + "");
		menstrualCycleTv.setText(cycleDays + "");


	}


	private void refreshLoginState() {
		if (NicknameController.getInstance().isLoggedIn()) {
			String userNickName = NicknameController.getInstance().getNickname(AppContextHolder.getContext());
			// An empty nickname is replaced by a prompt asking the user to set one.
			userNickName = StringUtil.isEmpty(userNickName) ? "请先设置你的昵称哦~" : userNickName;

			nickNameTv.setText(userNickName);
			dataTipTv.setText("数据已随账号同步至云端");
			loginPageBtn.setBackgroundResource(R.color.white_an);

		} else {
			nickNameTv.setText("");
			dataTipTv.setText("登录后数据将同步至云端永久保存");
			loginPageBtn.setBackgroundResource(R.color.red_b);
		}
	}


	public void setAvatar() {

		// Loads the default avatar from UserPrefs into the rounded image view.
		AvatarLoader.getInstance().load(this, avatarView, UserPrefs.getInstance(context).getDefaultAvatar(), null);

	}


	private void setListeners() {
		// This registration lets excuteExtendOperation receive operations. It is undone in
		// onDestroy.
		ErrorReporter.getInstance().register(this);

		findViewById(R.id.ll_my_about).setOnClickListener(this);
		findViewById(R.id.ll_my_clear_cache).setOnClickListener(this);
		findViewById(R.id.my_login_page_btn).setOnClickListener(this);
		findViewById(R.id.my_rmd_ll).setOnClickListener(this);
		findViewById(R.id.ll_my_analysis).setOnClickListener(v -> com.velnenex.calendar.activity.AnalysisMainActivity.enter(this));

		// The title bar's right button opens the system settings screen.
		getTitleBar().setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemSettingActivity.entryActivity(AppContextHolder.getContext());
			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.my_rmd_ll:
				StatisticsAgent.onEvent(this.context, "");
				ReminderActivity.enterActivity(this,
						false);
				break;

			case R.id.my_login_page_btn:
				// The same button opens login when logged out and the account data screen when
				// logged in. Its background colour, set in refreshLoginState, reflects which one
				// it will do.
				if (!NicknameController.getInstance().isLoggedIn()) {
					LoginActivity.enterActivity(this);

				} else {
					DataActivity.entryActivity();
				}
				StatisticsAgent.onEvent(this.context, "");
				break;

			case R.id.menstrual_cycle_ll:
				StatisticsAgent.onEvent(this.context, "");
				showCycleDialog();
				break;


			case R.id.menstrual_time_ll:
				StatisticsAgent.onEvent(this.context, "");
				showPeriodDialog();
				break;


			case R.id.ll_my_about:
				StatisticsAgent.onEvent(this.context, "");
				AboutAppActivity.entryActivity(this);
				break;
			case R.id.ll_my_clear_cache:
				StatisticsAgent.onEvent(this.context, "");
				clearCache();
				break;
		}
	}


	private void showCycleDialog() {
		try {
			NumberPickerDialog cycleDialog = new NumberPickerDialog(this, cycleDays, true);
			cycleDialog.setPositiveButton(
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							menstrualCycleTv.setText(which + "");
							cycleDays = which;
							// The stored value is read before it is overwritten, so the events
							// below fire only on a real change. Example: stored 28, picked 30
							// posts 1005 if the calendar is ready, then 1004. Picking 28 posts
							// neither. CalendarEvent(136) is posted in both cases.
							int cycleDaysBefore = UserInfoCache.getInstance(getApplicationContext()).getCycleDays();
							UserInfoCache.getInstance(getApplicationContext()).setCycleDays(cycleDays);

							if (cycleDays != cycleDaysBefore) {
								if (CalendarJsManager.getInstance(getApplicationContext()).isCalendarReady()) {
									EventBus.getDefault().post(new TypedResponse<>(1005));
								}
								EventBus.getDefault().post(new TypedResponse<>(1004));
							}
							EventBus.getDefault().post(new CalendarEvent(136));
						}

					});

			cycleDialog.setNegativeButton(
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			cycleDialog.setCancelable(true);
			cycleDialog.setTitle(getString(R.string.identify_title_circle));
			cycleDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void showPeriodDialog() {
		try {
			NumberPickerDialog durationDialog = new NumberPickerDialog(this,
					periodDays, false);
			durationDialog.setPositiveButton(
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							menstrualTimeTv.setText(which + "");
							periodDays = which;
							// Unlike the cycle dialog, there is no before/after check here. The
							// date cache is refreshed and the event is posted on every confirm.
							UserInfoCache.getInstance(getApplicationContext()).setPeriodDays(periodDays);
							CalendarDateUtil.refreshCache();
							EventBus.getDefault().post(new CalendarEvent(136));
						}
					});

			durationDialog.setNegativeButton(
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			durationDialog.setCancelable(true);
			durationDialog.setTitle(getString(R.string.identify_title_duration));
			durationDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the final values are compared with those loaded in onCreate. Changing the cycle
		// from 28 to 30 and back to 28 triggers no sync.
		if (originalCycleDays != cycleDays || originalPeriodDays != periodDays) {
			syncAfterModeChange();
		}

		ErrorReporter.getInstance().unregister(this);
	}

	private void syncAfterModeChange() {
		ErrorReporter.getInstance().report(-1243, "modechange");
		UserSyncManager.getInstance().syncData();
	}


	private void clearCache() {
		try {
			// Clearing runs through AsyncTaskHelper with a progress message. An exception in
			// either clear call is printed and null is still returned, so onFinish runs and the
			// toast shows.
			AsyncTaskHelper.executeWithProgress(this, "正在清理缓存,请稍后..", new AsyncTaskHelper.TaskCallback() {
				@Override
				public Object onExcute() {
					try {
						WebViewCacheManager.getInstance(getApplicationContext()).clear();
						ImageLoader.getInstance().clearCache();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				public void onFinish(Object result) {
					ToastUtil.show(getApplicationContext(), "成功清理缓存");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void excuteExtendOperation(int entityType, Object obj) {
		// Either of these two operation types reloads the avatar. Errors while loading are printed
		// and ignored.
		if (entityType == -40800 || entityType == -12440) {
			try {
				setAvatar();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
