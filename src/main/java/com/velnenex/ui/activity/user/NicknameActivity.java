/*
 * Edits the user's nickname. Callers pass the starting nickname and a promotion flag through
 * static fields set by enterActivity or enterIntent before launch, because onCreate reads them
 * from there rather than from the intent. Saving checks the name with AddressController, then
 * syncs it through UserSyncManager. On success the local nickname is updated and the screen
 * closes. On failure syncFail parses the error as JSON and shows a toast, or a dialog offering a
 * name from the server, which is saved by the same path if accepted.
 */
package com.velnenex.ui.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velnenex.account.R;
import com.velnenex.app.common.util.ActivityLauncher;
import com.velnenex.app.common.util.ErrorReporter;
import com.velnenex.dilutions.annotations.ActivityProtocol;
import com.velnenex.framework.statistics.StatisticsAgent;
import com.velnenex.framework.ui.listener.ActivityListener;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.framework.ui.widgets.dialog.ConfirmDialog;
import com.velnenex.framework.ui.widgets.dialog.LoadingDialog;
import com.velnenex.period.base.activity.MenstrualBaseActivity;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.sdk.core.NetworkInfo;
import com.velnenex.sdk.core.StringUtil;
import com.velnenex.ui.activity.user.controller.AddressController;
import com.velnenex.ui.activity.user.controller.NicknameController;
import com.velnenex.ui.activity.user.controller.UserSyncManager;
import com.velnenex.ui.activity.user.login.controller.DialogCancelListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 昵称修改
 * 
 * @name NicknameActivity
 * @package com.velnenex.ui.activity.user
 */
@ActivityProtocol("user/nickname")
public class NicknameActivity extends MenstrualBaseActivity {

	private EditText nicknameEdit;
	private Button saveButton;
	/**
	 * Static, so it keeps the last value set by enterActivity or enterIntent, and that is what
	 * fillNicknameField shows.
	 */
	public static String strNickname; // 传昵称
	public static boolean bShowPromotion; // 是否显示优惠信息
	private ImageView clearIcon;
	private RelativeLayout clearLayout;
	/***
	 * 消除回调
	 */
	public static ActivityListener mActivityListner;
	/**
	 * Together with skipFirstChange, fires the input statistics event at most once per screen and
	 * never for the first text change. When a nickname is prefilled, that first change is the
	 * prefill itself; when none is prefilled, the user's first edit is the one skipped.
	 */
	private boolean hasTrackedInput = false;
	private boolean skipFirstChange = true;


	public static void enterActivity(Context context, String sNickname,
			boolean varShowPromotion) {
		strNickname = sNickname;
		bShowPromotion = varShowPromotion;
		ActivityLauncher.start(context, NicknameActivity.class);
	}

	/***
	 * 添加消除回调
	 * 
	 * @param context
	 * @param sNickname
	 * @param varShowPromotion
	 * @param activityListener
	 */
	public static void enterActivity(Context context, String sNickname,
			boolean varShowPromotion, ActivityListener activityListener) {
		mActivityListner = activityListener;
		strNickname = sNickname;
		bShowPromotion = varShowPromotion;
		ActivityLauncher.start(context, NicknameActivity.class);
	}

	/**
	 * Builds the intent instead of starting it, with FLAG_ACTIVITY_NEW_TASK so it can be started
	 * outside an activity. The static fields are set when the intent is built, not when it is
	 * started.
	 */
	public static Intent enterIntent(Context context, String sNickname,
			boolean varShowPromotion) {
		strNickname = sNickname;
		bShowPromotion = varShowPromotion;

		Intent oIntent = new Intent();
		oIntent.setClass(context, NicknameActivity.class);
		oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return oIntent;
	}

	/***
	 * dimiss回调接口
	 */
	@Override
	protected void onDestroy() {
		// The listener is notified after the superclass teardown, then cleared so the static field
		// does not outlive the screen.
		super.onDestroy();
		if (mActivityListner != null)
			mActivityListner.onDismiss();
		mActivityListner = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		fillNicknameField();
	}

	@Override
	public int getLayoutId() {
		return R.layout.layout_nickname;
	}

	public void initUI() {

		titleBarCommon.setTitle(R.string.my_nickname);
		clearLayout = (RelativeLayout) findViewById(R.id.rl_iv_clear);
		nicknameEdit = (EditText) findViewById(R.id.editNickname);
		clearIcon = (ImageView) findViewById(R.id.iv_clear);
		saveButton = (Button) findViewById(R.id.btnSave);
		bindEvents();
	}

	private void bindEvents() {
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsAgent.onEvent(context, "");
				String sNickname = nicknameEdit.getText().toString();
				handleSaveNickname(NicknameActivity.this, sNickname);
			}
		});
		nicknameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!hasTrackedInput && !skipFirstChange && s != null
						&& s.toString().trim().length() > 0) {
					StatisticsAgent.onEvent(context, "");
					hasTrackedInput = true;
				}
				skipFirstChange = false;
				// The clear icon follows whether the trimmed text is non-empty, so text made only
				// of spaces hides it.
				if (s != null && s.toString().trim().length() > 0) {
					clearIcon.setVisibility(View.VISIBLE);
				} else {
					clearIcon.setVisibility(View.GONE);
				}
			}
		});
		clearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text runs afterTextChanged, which hides the clear icon.
				nicknameEdit.setText("");
			}
		});
	}

	private void fillNicknameField() {
		if (!TextUtils.isEmpty(strNickname)) {
			nicknameEdit.setText(strNickname);
			// Puts the cursor at the end so the user can append to the prefilled name.
			nicknameEdit.setSelection(strNickname.length());
		}
	}

	/**
	 * Takes an activity and is public so syncFail's dialog can call it again with the suggested
	 * name. When checkNickname returns false, nothing further happens in this method.
	 */
	public void handleSaveNickname(final Activity activity, final String nickname) {
		try {
			final AddressController controller = AddressController.getInstance();
			boolean valid = controller.checkNickname(activity, nickname);
			if (valid) {
				if (!NetworkInfo.isNetworkAvailable(activity)) {
					ToastUtil.show(activity, "");
					return;
				} else {
					LoadingDialog.show(activity, "正在保存昵称",new DialogCancelListener());
					final NicknameController nicknameController = NicknameController
							.getInstance();
					UserSyncManager.getInstance().syncNickname(new UserSyncManager.SyncCallback() {

						@Override
						public void onFail(HttpResult result) {
							syncFail(result);
						}

						@Override
						public void onSuccess(String msg) {
							ToastUtil.show(activity, "");
							LoadingDialog.dismiss(activity);
							// The local nickname changes only after the server accepts it.
							nicknameController.updateLocalNickname(activity,nickname);
							ErrorReporter.getInstance().report(-404, "");
							activity.finish();
						}
					}, nickname);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 昵称保存失败
	 * 
	 * @param result
	 */
	public void syncFail(HttpResult result) {
		// The loading dialog is dismissed first so it is gone on every failure branch.
		LoadingDialog.dismiss(NicknameActivity.this);
		final Context context = this.getApplicationContext();
		String msg = null;
		try {
			msg = result.getErrorMessage();
			// The error message is parsed as a JSON object; if parsing fails, the catch toasts the
			// raw message unless isNicknameTaken matches one of its codes.
			JSONObject oMsg = new JSONObject(msg);
			// Any code other than 11111001 just toasts the "title" field. For 11111001, a
			// non-empty screen_name yields a confirm dialog built from the tip texts plus that
			// name, and OK saves screen_name. Without a screen_name, the tip and title are
			// toasted, with a fixed fallback when the title is empty.
			if (result.getCode() != 11111001) {
				ToastUtil.show(NicknameActivity.this, oMsg.optString("title"));
			} else {
				final String sTitle = oMsg.optString("title");
				final String sTip_nickname = oMsg.optString("");
				final String sTip_dislike = oMsg.optString("tip_dislike");
				final String screen_name = oMsg.optString("screen_name");
				if (!StringUtil.isEmpty(screen_name)) {
					ConfirmDialog oConfirmDialog = new ConfirmDialog(this,
							sTitle, sTip_nickname + screen_name + "\n"
									+ sTip_dislike);
					oConfirmDialog.setOkText("");
					oConfirmDialog.setCancelText("");
					oConfirmDialog
							.setListener(new ConfirmDialog.ConfirmDialogListener() {

								@Override
								public void onOk() {
									// 确定的时候把用户的昵称储存上传
									handleSaveNickname(NicknameActivity.this,
											screen_name);
								}

								@Override
								public void onCancle() {

								}

							});
					oConfirmDialog.show();
				} else {
					ToastUtil.show(context, sTip_nickname);
					if (!StringUtil.isEmpty(sTitle)) {
						ToastUtil.show(context, sTitle);
					} else {
						ToastUtil.show(context,
								"昵称被使用了，再想一个吧~");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (!isNicknameTaken(result)) {
				ToastUtil.show(context, msg);
				if (!StringUtil.isBlank(msg)) {

				}
			}
		}
	}

	/**
	 * 是否昵称重复
	 * 
	 * @param httpResult
	 * @return
	 */
	private boolean isNicknameTaken(HttpResult httpResult) {
		// Parses getErrorMsg() as JSON and returns true only when its "code" equals 10000110 or
		// 10000111 compared as strings. An empty message, text that is not JSON, or a missing code
		// all give false.
		String strCode = "";
		boolean result = false;
		try {
			if (!StringUtil.isEmpty(httpResult.getErrorMsg())) {
				JSONObject obj = new JSONObject(httpResult.getErrorMsg());
				if (obj.has("code")) {
					strCode = obj.getString("code");
				}
				if (String.valueOf(10000110).equals(strCode)
						|| String.valueOf(10000111).equals(strCode)) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
