/*
 * Sends a verification code for a phone number, calling requestPhoneCode when mode is 2 and
 * sendAccountCode otherwise, with params[0] as the ticket. When the server answers with code
 * 11000110, it shows a captcha through CaptchaController. Once that succeeds, it runs a new task
 * with the same mode, phone and code type, passing the captcha result as the ticket. That retry's
 * success opens RegisterPhoneCodeActivity with the returned time, and its failure is toasted.
 * Plain success and other errors go to the inherited resultHandler.
 */
package com.velnenex.ui.activity.user.task;

import android.app.Activity;

import com.velnenex.account.http.manager.AccountHttpManager;
import com.velnenex.account.http.manager.AccountManager;
import com.velnenex.framework.ui.callback.ResultCallback;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.framework.ui.widgets.dialog.LoadingDialog;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.sdk.core.NetworkInfo;
import com.velnenex.ui.activity.user.controller.CaptchaController;
import com.velnenex.ui.activity.user.login.controller.DialogCancelListener;
import com.velnenex.ui.activity.user.register.RegisterPhoneCodeActivity;

import org.json.JSONObject;

public class SendCodeWithCaptchaTask extends BaseUserTask{

	
	private int mode;
	private String phone;
	private int codeType;
	
	
	public SendCodeWithCaptchaTask(Activity activity) {
		super(activity);
	}

	/**
	 * Call before execute; doRequest reads mode, phone and codeType only from these fields.
	 */
	public void setParams(int mode, String phone, int codeType){
		this.mode = mode;
		this.phone = phone;
		this.codeType = codeType;
		
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		LoadingDialog.show(activity, "正在请求验证码", new DialogCancelListener());
	}

	
	@Override
	protected HttpResult doRequest(String... params) {
		HttpResult httpResult = null;
		// With no network a toast is shown and null is returned, which handleResult then ignores.
		if (!NetworkInfo.isNetworkAvailable(context)){
			ToastUtil.showToast(context, "咦？网络不见了，请检查网络连接");
			return null;
		}
		
		String ticket = params[0];
		
		AccountManager manager = AccountManager.getInstance();
		if(mode==2){
			httpResult = manager.requestPhoneCode(context,phone,codeType,ticket);
		}else {
			httpResult =  manager.sendAccountCode(context,phone,codeType,ticket);
		}
		
		return httpResult;
	}
	
	//发送验证码结果
	@Override
	protected void handleResult(HttpResult httpResult) {
		super.handleResult(httpResult);
		try {
			if(httpResult != null){
				if(AccountHttpManager.isSuccess(httpResult)){
					String result = AccountHttpManager.getResultString(httpResult);
					JSONObject obj = new JSONObject(result);
					// optInt gives 0 when time is absent, unlike SendCodeTask, which falls back to
					// 60.
					int time = obj.optInt("time");
					resultHandler.onSuccess(time);
				}else if(AccountHttpManager.hasErrorCode(httpResult, 11000110)){
					//需要验证码
					CaptchaController controller = CaptchaController.getInstance();
					// The callback overrides only onSuccess, so no retry starts unless the captcha
					// reports success.
					controller.showCaptcha(activity,null, phone,new ResultCallback() {
						
						@Override
						public void onSuccess(Object object) {
							// The captcha result is cast to String; this runs inside the callback,
							// outside this method's try block.
							String code = (String)object;
							SendCodeWithCaptchaTask task = new SendCodeWithCaptchaTask(activity);
							task.setParams(mode, phone, codeType);
							// The retry gets its own handler instead of this task's resultHandler,
							// so the original caller is not told its outcome.
							task.setResultHandler(new SimpleLoginCallback(){
								
								@Override
								public void onSuccess(Object data) {
									int time = (Integer)data;
									RegisterPhoneCodeActivity.enterActivity(activity, phone, time, codeType, 2);
								}
								
								@Override
								public void onFailure(String message) {
									super.onFailure(message);
									ToastUtil.showToast(context, message);
								}
							});
							// The captcha result is the single param, the slot doRequest reads as
							// the ticket.
							task.execute(new String[]{code});
						}
					});
				}else{
					String errorMsg = AccountHttpManager.getErrorMessage(httpResult);
					resultHandler.onFailure(errorMsg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
