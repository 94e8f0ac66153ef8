/*
 * Submits area code, phone and verification code through loginWithVerifyCode and reports a delay
 * value to resultHandler. doRequest first calls the base doRequest and discards its result, then
 * returns null without a request when the network is down. handleResult passes data.time,
 * defaulting to 60, to onSuccess. On failure it passes the result's error message to onFailure, or
 * null when the result is null.
 */
package com.velnenex.ui.activity.user.task;

import android.app.Activity;

import com.velnenex.account.http.manager.AccountHttpManager;
import com.velnenex.account.http.manager.AccountManager;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.framework.ui.widgets.dialog.LoadingDialog;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.sdk.core.NetworkInfo;
import com.velnenex.sdk.core.StringUtil;
import com.velnenex.ui.activity.user.login.controller.DialogCancelListener;

import org.json.JSONObject;

/**
 * 检验验证码后台任务
 */
public class VerifyCodeTask extends BaseUserTask {
	
	private String phone; //手机号
	private String code; //验证码
	private String areaCode; //区域号
	
	public VerifyCodeTask(Activity activity) {
		super(activity);
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		LoadingDialog.show(activity, "正在请求验证码", new DialogCancelListener());
	}
	
	@Override
	protected HttpResult doRequest(String... params) {
		super.doRequest(params);
		HttpResult httpResult = null;
		if (!NetworkInfo.isNetworkAvailable(context)){
			ToastUtil.showToast(context, "网络连接失败，请检查网络设置");
			return null;
		}
		
		// Param order here is area code, phone, code, unlike BindPhoneTask2's phone, area code,
		// code.
		areaCode = params[0];
		phone = params[1];
		code = params[2];
		
		// Unlike the other tasks, this call is given no context.
		httpResult = AccountManager.getInstance().loginWithVerifyCode(phone,areaCode,code);
		
		return httpResult;
	}
	
	//发送验证码结果
	@Override
	protected void handleResult(HttpResult httpResult) {
		super.handleResult(httpResult);
		int time = 60;
		try {
			if(AccountHttpManager.isSuccess(httpResult)){
				String result = httpResult.getResult().toString();
				if(!StringUtil.isEmpty(result)){
					JSONObject obj = new JSONObject(result);
					obj = obj.getJSONObject("data");
					// Example: data without a time field leaves 60, so onSuccess receives 60.
					time = obj.optInt("time", 60);
				}
				resultHandler.onSuccess(time);
				ToastUtil.showToast(context, "验证码发送成功，请查收！");
			}else{
				// When the result is null, as on the offline path, onFailure receives null instead
				// of a message.
				resultHandler.onFailure(httpResult == null ? null : httpResult.getErrorMessage());
			}
		} catch (Exception e) {
		}
	}

}
