/*
 * Collects an email, password and nickname for email registration and starts a RegisterEmailTask
 * once local checks pass. Both the finish button and the Enter key on the password field go
 * through submitRegister. submitRegister runs checkInput first and builds the task only when
 * checkInput returns false. The screen closes when the task reports a result or when a successful
 * LoginEvent reaches onEventMainThread. A LoginController created in onCreate follows the resume
 * and destroy callbacks, and activity results are passed on to SocialService.
 */
package com.velnenex.ui.activity.user.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.velnenex.account.R;
import com.velnenex.ui.activity.user.login.event.LoginEvent;
import com.velnenex.app.common.util.StringUtils;
import com.velnenex.framework.share.SocialService;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.period.base.activity.MenstrualBaseActivity;
import com.velnenex.ui.activity.user.controller.NicknameController;
import com.velnenex.ui.activity.user.login.controller.LoginController;
import com.velnenex.ui.activity.user.login.model.Token;
import com.velnenex.ui.activity.user.task.RegisterEmailTask;
import com.velnenex.ui.activity.user.task.SimpleLoginCallback;

public class RegisterActivity extends MenstrualBaseActivity implements View.OnClickListener {
	EditText emailEdit;
	EditText passwordEdit;
	EditText nicknameEdit;
	private ProgressDialog progressDialog;
	private int screenWidth;
	private int screenHeight;
	private static final String TAG = RegisterActivity.class.getSimpleName();
	private boolean exitByUser;
	private Token token = null;

	@Override
	public void onBackPressed() {
		exitByUser = true;
		this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the window gains focus, so no field starts with the
		// keyboard up.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initViews();
		screenWidth = NicknameController.getInstance().getScreenWidth(this);
		screenHeight = NicknameController.getInstance().getScreenHeight(this);
		// This must happen in onCreate, because onResume and onDestroy call loginController
		// without a null check.
		loginController = new LoginController(this);
		loginController.setType(3);

	}

	@Override
	public int getLayoutId() {
		return R.layout.layout_register;
	}

	private void initViews(){
	    titleBarCommon.setTitle(R.string.registration);
        titleBarCommon.setLeftButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				exitByUser = true;
                finish();
			}
		});
		emailEdit = (EditText) findViewById(R.id.login_et_email);
		passwordEdit = (EditText) findViewById(R.id.login_et_password);
		nicknameEdit = (EditText) findViewById(R.id.login_et_nickname);
		View finishBtn = findViewById(R.id.login_btn_finish);
		finishBtn.setOnClickListener(this);
		emailEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down is handled, so one Enter press moves focus once. Returning true
				// consumes the event, so the field's default Enter handling is skipped.
				if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
					emailEdit.clearFocus();
					passwordEdit.requestFocus();
					return true;
				}
				return false;
			}
		});
		passwordEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on the password field submits directly, the same path as tapping the
				// finish button.
				if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
					submitRegister();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.login_btn_finish) {
			submitRegister();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loginController.onResume();
	}

	private void submitRegister(){
		String email = emailEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		String nickname = nicknameEdit.getText().toString();
		// A true result means a check failed and its toast is already shown, so nothing is sent.
		if(checkInput(email,password, nickname)){
			return;
		}
        RegisterEmailTask task = new RegisterEmailTask(this);
        // Whatever result object the task reports, the screen finishes.
        task.setResultHandler(new SimpleLoginCallback() {

                                  @Override
                                  public void onResult(Object obj) {
                                      finish();
                                  }
                              }
        );
        // The task receives the three values in this fixed order: email, password, nickname.
        task.execute(new String[]{email, password, nickname});
	}

	/**
	 * 检验数据合法性
	 * @param email
	 * @param password
	 * @param nickname
	 * @return true 则验证不通过，false验证通过
	 */
	private boolean checkInput(String email, String password, String nickname){
		// Checks run in order and stop at the first failure, so only one toast shows. For example,
		// a valid email with password "abc12" passes the first three checks and fails the length
		// check, since 5 is below 6. A length of 16 is accepted and 17 is rejected.
		if (email == null || email.equals("")) {
			ToastUtil.show(this, "请输入邮箱~");
			return true;
		}else if(!StringUtils.isEmail(email)){
			ToastUtil.show(this, "邮箱格式错误~");
			return true;
		}else if(password == null || password.equals("")){
			ToastUtil.show(this, "请输入密码~");
			return true;
		}else if (!(password.length() >= 6 && password.length() <= 16)) {
			ToastUtil.show(this, "密码位数为6-16位哟~");
			return true;
		}else if(StringUtils.getCharCount(nickname) > 16){
			ToastUtil.showResource(this, R.string.nickname_limit);
			return true;
		}
		return false;
	}

	public static void enterActivity(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, RegisterActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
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

	/**
	 * 响应事件，条件满足时关闭界面
	 * @param event
	 */
	public void onEventMainThread(LoginEvent event){
		// Any exception raised while reading the event is printed and swallowed, so it does not
		// propagate to the caller.
		try {
			if (event != null && event.isSuccess()) {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the base handling, every result is forwarded to the shared SocialService instance.
		SocialService.getInstance().onActivityResult(requestCode, resultCode, data);
	}

}
