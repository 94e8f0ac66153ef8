/*
 * Sends an email account and password through AccountManager.loginByAccount, with the secure mode
 * taken from NicknameController. On a successful reply it marks the session as registered, records
 * email as the login type, hands the raw result to VerifyCodeController and starts its
 * verification flow. Success and the server's error are each reported both by toast and through
 * the inherited resultHandler. A null result calls neither handler.
 */
package com.velnenex.ui.activity.user.task;

import android.app.Activity;

import com.velnenex.account.http.manager.AccountHttpManager;
import com.velnenex.account.http.manager.AccountManager;
import com.velnenex.account.prefs.AccountConfig;
import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.framework.ui.widgets.dialog.LoadingDialog;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.ui.activity.user.controller.NicknameController;
import com.velnenex.ui.activity.user.login.controller.DialogCancelListener;
import com.velnenex.ui.activity.user.login.controller.VerifyCodeController;

/**
 * 邮箱注册后台任务
 */
public class RegisterEmailTask extends BaseUserTask {

	
	String account;
	String password;
	public RegisterEmailTask(Activity activity) {
		super(activity);
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		LoadingDialog.show(activity, "正在注册", new DialogCancelListener());
	}
	
	@Override
	protected HttpResult doRequest(String... params) {
		// params must hold the account at index 0, the password at index 1 and the nickname at
		// index 2. Fewer entries throw ArrayIndexOutOfBoundsException. Account and password stay in
		// fields after the request.
		account = params[0];
		password = params[1];
		boolean useSercure = NicknameController.getInstance().checkSecureMode(context);
		return AccountManager.getInstance().loginByAccount(context,account, useSercure,password, params[2]);
	}

	@Override
	protected void handleResult(HttpResult httpResult) {
		super.handleResult(httpResult);
		if(httpResult!= null){
			if(httpResult.isSuccess()){
				ToastUtil.showToast(context, "注册成功");
				String result = AccountHttpManager.getResultString(httpResult);
				
				UserPrefs userPrefs = UserPrefs.getInstance(context);
				// Flags the session as coming from registration before the login result is
				// handled.
				userPrefs.setFromRegister(true);
				AccountConfig.getInstance(context);
				userPrefs.setUserLoginType("email");

				VerifyCodeController controller = VerifyCodeController.getInstance();

				// handleLoginResult runs before startVerify; useSecure, loginType and registerType
				// here are inherited fields, not the secure mode read in doRequest.
				controller.handleLoginResult(this.useSecure, true, context, result);
				controller.startVerify(context, this.loginType, this.registerType);
				// Both callbacks get null, so listeners learn only success or failure, not any
				// data.
				resultHandler.onSuccess(null);
			}else{
				String errorMsg = AccountHttpManager.getErrorMessage(httpResult);
				ToastUtil.showToast(context,errorMsg);
				resultHandler.onFailure(null);
			}
		}

	}

}
