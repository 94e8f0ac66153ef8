/*
 * Requests a phone auth code for the number in params[0], using the public countryCode and token
 * fields that the caller must set first. It reports the resend delay to resultHandler, or the
 * result's error message on failure. The delay defaults to 60 and is replaced by data.time from
 * the JSON result when present.
 */
package com.velnenex.ui.activity.user.task;

import android.app.Activity;

import com.velnenex.account.http.manager.AccountHttpManager;
import com.velnenex.account.http.manager.AccountManager;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.framework.ui.widgets.dialog.LoadingDialog;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.sdk.core.StringUtil;
import com.velnenex.ui.activity.user.login.controller.DialogCancelListener;

import org.json.JSONObject;

/**
 *发送验证码
 */
public class SendCodeTask extends BaseUserTask {

	
	public SendCodeTask(Activity activity) {
		super(activity);
	}
	
	
	public int smsType; //验证码类型
	public String countryCode;
	public boolean isVoice;
	public String token;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		LoadingDialog.show(activity, "正在请求验证码", new DialogCancelListener());
	}
	
	@Override
	protected HttpResult doRequest(String... params) {
		String phoneNumber = params[0];// 手机号 
		// countryCode must hold a decimal integer string; null or other text makes parseInt throw
		// NumberFormatException.
		return AccountManager.getInstance().sendPhoneAuthCode(context, phoneNumber, Integer.parseInt(countryCode), token);
	}
	
	@Override
	protected void handleResult(HttpResult httpResult) {
		super.handleResult(httpResult);
		// Example: a reply whose data has no time field leaves 60 for onSuccess, while "time": 90
		// yields 90.
		int time = 60;
		try {
			if(AccountHttpManager.isSuccess(httpResult)){
				String result = httpResult.getResult().toString();
				if(!StringUtil.isEmpty(result)){
					JSONObject obj = new JSONObject(result);
					obj = obj.getJSONObject("data");
					time = obj.optInt("time", 60);
				}
				// onSuccess receives the delay as an Integer and runs before the success toast.
				resultHandler.onSuccess(time);
				ToastUtil.showToast(context, "验证码发送成功，请查收！");
			}else{
				resultHandler.onFailure(httpResult.getErrorMessage());
			}
		} catch (Exception e) {
		}
	}

}
