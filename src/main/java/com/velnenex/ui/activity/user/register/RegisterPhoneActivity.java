/*
 * Collects a phone number and country code to start phone registration by requesting a
 * verification code. Two TextWatchers keep the submit button enabled only while both the phone
 * field and the country-code label are non-blank. Tapping the card opens CountryCodeActivity,
 * whose callback updates the label and the countryCode field. submitPhone validates the input,
 * stores the phone in VerifyCodeController and runs SendCodeWithCaptchaTask. On success
 * RegisterPhoneCodeActivity opens with the returned expiry length; on failure a dialog offers to
 * close this screen. A successful LoginEvent also closes it.
 */
package com.velnenex.ui.activity.user.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnenex.account.R;
import com.velnenex.account.http.AccountApi;
import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.ui.activity.user.login.event.LoginEvent;
import com.velnenex.app.common.util.StringUtils;
import com.velnenex.framework.share.SocialService;
import com.velnenex.framework.skin.SkinManager;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.framework.ui.webview.WebViewActivity;
import com.velnenex.framework.ui.webview.WebViewParams;
import com.velnenex.framework.ui.widgets.dialog.ConfirmDialog;
import com.velnenex.period.base.activity.MenstrualBaseActivity;
import com.velnenex.sdk.core.StringUtil;
import com.velnenex.ui.activity.my.binding.BindingHelper;
import com.velnenex.ui.activity.user.controller.NicknameController;
import com.velnenex.ui.activity.user.countrycode.CountryCodeActivity;
import com.velnenex.ui.activity.user.countrycode.CountryCodeController;
import com.velnenex.ui.activity.user.login.controller.LoginController;
import com.velnenex.ui.activity.user.login.controller.VerifyCodeController;
import com.velnenex.ui.activity.user.task.SendCodeWithCaptchaTask;
import com.velnenex.ui.activity.user.task.SimpleLoginCallback;

public class RegisterPhoneActivity extends MenstrualBaseActivity implements View.OnClickListener {

	private static final String TAG = "RegisterPhoneActivity";
	private RelativeLayout cardLayout;
	private EditText phoneEdit;
	private Button loginButton;
	private TextView protocolView;
	private TextView privacyView;
    private TextView freeDeclarationView;
	public Activity mContext;
	/**
	 * As set by the watchers below, phoneFilled tracks the country-code label and codeFilled
	 * tracks the phone field. The button needs both to be true.
	 */
	private boolean phoneFilled = false;
	private boolean codeFilled = false;
	/**
	 * Holds digits only, without the plus sign, because submitPhone parses it with
	 * Integer.parseInt. The default 86 matches the label text set in setListener.
	 */
	private String countryCode = "86";
	private boolean awaitingValidPhone = true;
	private int screenWidth;
	private int screenHeight;
	public static void enterActivity(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, RegisterPhoneActivity.class);
		context.startActivity(intent);
	}

    @Override
    public void onBackPressed() {
        exitByUser=true;
        this.finish();
    }

	private LinearLayout containerLayout;
	private TextView countryCodeView;

	@Override
	public int getLayoutId() {
		return R.layout.layout_register_phone;
	}

	/**
	 * 保存当前登入注册服务实例
	 */
	private LoginController loginController;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		loginController.onDestroy();
	}

	private void initTitleBar(){
        titleBarCommon.setTitle(R.string.register);
        UserPrefs.getInstance(mContext).isShowEmailRegister();
        titleBarCommon.setRightButtonResource(-1);
        titleBarCommon.setLeftButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitByUser = true;
                finish();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext must be set before initTitleBar runs, because initTitleBar passes it to
		// UserPrefs.getInstance.
		mContext = this;
		screenWidth = NicknameController.getInstance().getScreenWidth(this);
		screenHeight = NicknameController.getInstance().getScreenHeight(this);
		initTitleBar();
		initUI();
		setListener();
		SocialService.getInstance().prepare(this);
		loginController = new LoginController(this);
		loginController.setType(2);
	}

	public void initUI() {
		containerLayout = (LinearLayout) findViewById(R.id.linearContainer);
		cardLayout = findViewById(R.id.edit_rl_card);
		phoneEdit = findViewById(R.id.ed_phone_code);
		countryCodeView = findViewById(R.id.tv_country_code);
		loginButton = findViewById(R.id.edit_btn_login);
		// The button starts disabled and is enabled only by the watchers, once both texts are
		// non-blank.
		loginButton.setEnabled(false);
		protocolView = findViewById(R.id.tvProtocol);
		freeDeclarationView = findViewById(R.id.tvFreeDeclaration);
		privacyView = findViewById(R.id.tvPrivacy);
	}

	public void setListener() {
		cardLayout.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		privacyView.setOnClickListener(this);

		// The watcher named countryWatcher watches the phone field, and the one named phoneWatcher
		// watches the country-code label. The label's setText below runs after its watcher is
		// attached, so phoneFilled is already true when the screen first shows.
		phoneEdit.addTextChangedListener(countryWatcher);
		countryCodeView.addTextChangedListener(phoneWatcher);
		countryCodeView.setText("中国(+86)");
		phoneEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		protocolView.setOnClickListener(this);
		freeDeclarationView.setOnClickListener(this);
	}

	TextWatcher phoneWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// The trimmed length is used, so a label made only of spaces counts as empty. It then
			// disables the button and applies the inactive drawable.
			if (s.toString().trim().length() == 0) {
				phoneFilled = false;
				loginButton.setEnabled(false);
				SkinManager.getInstance().setDrawable(loginButton,R.drawable.btn_noclick_press);
			} else {
				phoneFilled = true;
                // Enabling also needs the other flag. Because the startup label already set
                // phoneFilled, the first non-blank phone input turns the button on.
                if (codeFilled == true) {
                    loginButton.setEnabled(true);
                    SkinManager.getInstance().setDrawable(loginButton,R.drawable.btn_red_selector);
                }
			}
		}
	};

	TextWatcher countryWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// awaitingValidPhone flips to false once, on the first text that passes isPhoneNumber, and stays false.
			if (StringUtils.isPhoneNumber(String.valueOf(s)) && awaitingValidPhone) {
				awaitingValidPhone = false;
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}


		@Override
		public void afterTextChanged(Editable s) {
			// Clearing the phone field disables the button even while the label is filled. Typing
			// "1" afterwards re-enables it, because phoneFilled is still true.
			if (s.toString().trim().length() == 0) {
				codeFilled = false;
				loginButton.setEnabled(false);
                SkinManager.getInstance().setDrawable(loginButton,R.drawable.btn_noclick_press);
			} else {
				codeFilled = true;
				if (phoneFilled == true) {
					loginButton.setEnabled(true);
					SkinManager.getInstance().setDrawable(loginButton,R.drawable.btn_red_selector);
				}
			}
		}
	};

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.edit_rl_card) {
			// The selection callback also copies the code into countryCode, which submitPhone
			// reads instead of parsing the label text.
			CountryCodeActivity.enterActivity(mContext, new CountryCodeController.CountryCodeListener() {
				@Override
				public void onSelected(String name, String countryCode) {
					countryCodeView.setText(name +"" + "("+ "+" + countryCode + ")");
					RegisterPhoneActivity.this.countryCode = countryCode;
					String phoneNumer = phoneEdit.getText().toString();
					// BindingHelper.refresh runs only while the phone field is empty. With a
					// number already entered, the callback returns right after updating the label
					// and the code.
					if (!StringUtil.isEmpty(phoneNumer)) {
						return;
					}
					BindingHelper.getInstance(mContext).refresh();
				}
			});
		} else if (viewId == R.id.edit_btn_login) {
			submitPhone();
		} else if (viewId == R.id.tvProtocol) {
			// The three link branches differ only in the AccountApi URL. Each opens
			// WebViewActivity with an empty title and withUseWebTitle(true).
			WebViewActivity.enterActivity(this, WebViewParams.newBuilder().withUrl(AccountApi.USER_PROTOCOL.getUrl()).withTitle("").withUseWebTitle(true).withIgnoreNight(false).withRefresh(false).build());

		}else if(viewId == R.id.tvFreeDeclaration){
			WebViewActivity.enterActivity(this, WebViewParams.newBuilder().withUrl(AccountApi.FREE_DECLARATION.getUrl()).withTitle("").withUseWebTitle(true).withIgnoreNight(false).withRefresh(false).build());

		}else if(viewId == R.id.tvPrivacy){
			WebViewActivity.enterActivity(this, WebViewParams.newBuilder().withUrl(AccountApi.PRIVACY_POLICY.getUrl()).withTitle("").withUseWebTitle(true).withIgnoreNight(false).withRefresh(false).build());
		}
	}

	private void submitPhone() {
		try {

			String phone = phoneEdit.getText().toString();
			String ccode = countryCode;
			int countryCodeNum;
			// Checks run in order and stop at the first failure with a toast. No task is created
			// unless all of them pass.
			if (StringUtil.isEmpty(ccode)) {
				ToastUtil.show(this, " 请选择国家区号哦~");
			} else if (StringUtil.isEmpty(phone)) {
				ToastUtil.show(this, " 请输入手机号码哦~");
			} else if (!StringUtils.isPhoneNumber(phone)) {
				ToastUtil.show(this, "您输入的手机号格式不对，请重新输入");
			} else {
				// The phone is stored on the VerifyCodeController singleton before the request is
				// sent, whatever the request's outcome.
				VerifyCodeController.getInstance().phone = phone;
				// A non-numeric code would throw NumberFormatException, which the outer catch only
				// prints, so no task is sent.
				countryCodeNum = Integer.parseInt(ccode);
                SendCodeWithCaptchaTask sendCodeTask = new SendCodeWithCaptchaTask(
                        this);
                // The 2 passed here matches the type given to LoginController in onCreate and to
                // RegisterPhoneCodeActivity below.
                sendCodeTask.setParams(2, phone, countryCodeNum);
                // These final copies let the anonymous callback capture the values.
                final String finalPhone = phone;
                final int finalCountryCodeNum = countryCodeNum;
                sendCodeTask.setResultHandler(new SimpleLoginCallback() {
                    @Override
                    public void onResult(Object obj) {
                        // The success result is cast to Integer, so any other type would throw
                        // ClassCastException here. The value is passed on as the expiry length.
                        int expiredLen = (Integer) obj;
                        RegisterPhoneCodeActivity.enterActivity(mContext, finalPhone, expiredLen, finalCountryCodeNum, 2);
                    }

                    @Override
                    public void onFailure(String msg) {
                        showLoginDialog(msg);
                    }
                });
                // The real parameters were set by setParams above; the array passed to execute
                // holds only an empty string.
                sendCodeTask.execute(new String[]{""});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The OK handler only finishes this screen, and onCancle does nothing.
	 */
	private void showLoginDialog(String msg) {
		ConfirmDialog dialog = new ConfirmDialog(mContext, "提示", msg);
		dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onOk() {
				RegisterPhoneActivity.this.finish();
			}

			@Override
			public void onCancle() {
			}
		});
		dialog.setButtonCancelText("取消");
		dialog.setButtonOkText("去登录");
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to the shared SocialService instance after the base handling.
		SocialService.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	private boolean exitByUser;
	@Override
	protected void onResume() {
		super.onResume();
		// loginController is created in onCreate, which always runs before onResume.
		loginController.onResume();
	}

	/**
	 * 响应事件，条件满足时关闭界面
	 * @param event
	 */
	public void onEventMainThread(LoginEvent event){
		try {
			// A null or unsuccessful event leaves the screen open, and any exception is only
			// printed.
			if (event != null && event.isSuccess()) {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
