/*
 * Runs an SMS-code login for a phone number and, on success, opens the phone-binding screen with
 * the ticket the server returns. doRequest takes phone, area code and code from its params and
 * stores them in fields. With no network it returns null without a request. handleResult then
 * either reads data.ticket from the JSON result and launches BindPhoneActivity, or toasts the
 * server's error message.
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
import com.velnenex.ui.activity.my.binding.BindPhoneActivity;
import com.velnenex.ui.activity.my.binding.BindUiConfig;
import com.velnenex.ui.activity.user.login.controller.DialogCancelListener;

import org.json.JSONObject;

/**
 *验证码登录
 */
public class BindPhoneTask2 extends BaseUserTask {
	
	private String phone;
	private String code;
	private String areaCode;
	
	
	public BindPhoneTask2(Activity activity) {
		super(activity);
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		LoadingDialog.show(activity, "正在请求验证码", new DialogCancelListener());
	}
	
	@Override
	protected HttpResult doRequest(String... params) {
		HttpResult httpResult = null;
		// Returning null here makes handleResult skip all its branches, so this toast is all the
		// user sees.
		if (!NetworkInfo.isNetworkAvailable(context)){
			ToastUtil.showToast(context, "咦？网络不见了，请检查网络连接");
			return null;
		}
		
		// Param order is phone, area code, code; fewer than three entries throw
		// ArrayIndexOutOfBoundsException.
		phone = params[0];
		areaCode = params[1];
		code = params[2];
		
		
		httpResult  = AccountManager.getInstance().loginWithSmsCode(context,phone,areaCode,code);
		
		return httpResult;
	}

	@Override
	protected void handleResult(HttpResult httpResult) {
		super.handleResult(httpResult);
		if(httpResult != null){
			try {
				if(AccountHttpManager.isSuccess(httpResult)){
					String result = httpResult.getResult().toString();
					if(!StringUtil.isEmpty(result)){
						JSONObject obj = new JSONObject(result);
						// getJSONObject throws when "data" is missing, and the catch below only
						// prints the trace, so no screen opens; optString gives an empty ticket
						// when the key is absent.
						obj = obj.getJSONObject("data");
						String ticket = obj.optString("ticket");
						
						BindUiConfig config = new BindUiConfig();
						config.from = 4;
						config.isChangePhone = false;
						config.ticket = ticket;
						BindPhoneActivity.enterActivity(context, config);
					}
				}else{
					String errorMsg = AccountHttpManager.getErrorMessage(httpResult);
					ToastUtil.showToast(context, errorMsg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
