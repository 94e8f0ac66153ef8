/*
 * Registers a phone account with an SMS auth code, using values set through setParams rather than
 * the execute params. On success it records phone as the login type, passes the result to
 * VerifyCodeController, starts verification and finishes the activity. On error code 11001105 it
 * reads "time" from the result, formats it through NicknameController and runs a fresh task with
 * the same phone, code, password and type, with the formatted string in the token slot. Other
 * errors show the server message, or a default text when that is empty.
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
import com.velnenex.sdk.core.StringUtil;
import com.velnenex.ui.activity.user.controller.NicknameController;
import com.velnenex.ui.activity.user.login.controller.DialogCancelListener;
import com.velnenex.ui.activity.user.login.controller.VerifyCodeController;

import org.json.JSONObject;

public class RegisterPhoneTask extends BaseUserTask {

	private String phone;
	private String code;
	private String password;
	/**
	 * Starts empty, so a task run without setParams sends an empty token rather than null.
	 */
	private String token = "";
	private int registerType2;
	
	public RegisterPhoneTask(Activity activity) {
		super(activity);
	}

	/**
	 * Must be called before execute, since doRequest reads only these fields.
	 */
	public void setParams(String token, String phone, String code, String password, int registerType2){
		this.token = token;
		this.phone = phone;
		this.code = code;
		this.password = password;
		this.registerType2 = registerType2;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		LoadingDialog.show(activity, "正在注册", new DialogCancelListener());
	}
	
	@Override
	protected HttpResult doRequest(String... params) {
		// The params array is ignored; every value comes from the fields.
		return AccountManager.getInstance().registerWithAuthCode(context,token, phone, code,password, registerType2);
	}



	@Override
	protected void onCancelled() {
		super.onCancelled();
		}

	@Override
	protected void handleResult(HttpResult httpResult) {
		super.handleResult(httpResult);
		try {
			if(AccountHttpManager.isSuccess(httpResult)){

				ToastUtil.showToast(context, "注册成功");

				String result = AccountHttpManager.getResultString(httpResult);

				AccountConfig.getInstance(context);
				UserPrefs.getInstance(context).setUserLoginType("phone");

				VerifyCodeController controller = VerifyCodeController.getInstance();

				controller.handleLoginResult(this.useSecure, true, context, result);

				controller.startVerify(context, this.loginType, this.registerType);
				// The activity is closed only on success; every other branch leaves it open.
				activity.finish();
			}else if (AccountManager.hasErrorCode(httpResult, 11001105)) {
				String json = AccountManager.getResultString(httpResult);
				if (!StringUtil.isEmpty(json)) {
					JSONObject obj = new JSONObject(json);
					String time = obj.optString("time");
					long l = StringUtil.parseTime(time);
					NicknameController controller = NicknameController.getInstance();
					final String retryString = controller.formatRetryTime(context, l);
					final RegisterPhoneTask task = new RegisterPhoneTask(activity);
					task.setParams(retryString, phone, code, password, registerType2);
					// The new task gets an empty params array, which doRequest never reads.
					task.execute(new String[0]);
				}

			} else {
				String errorMsg = AccountHttpManager.getErrorMessage(httpResult);
				if(StringUtil.isEmpty(errorMsg)){
					errorMsg = "注册失败";
				}
				ToastUtil.showToast(context, errorMsg);
			}
		} catch (Exception e) {
			// JSON or parsing failures are only printed, so no toast is shown for them.
			e.printStackTrace();
		}
	}

}
