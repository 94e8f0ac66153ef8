package com.velnenex.framework.ui.webview.protocol;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velnenex.framework.account.AccountManager2;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.framework.ui.views.LoadingView;
import com.velnenex.framework.ui.webview.WebViewController;
import com.velnenex.framework.ui.webview.WebViewDO;
import com.velnenex.framework.ui.webview.WebViewEvent;
import com.velnenex.framework.ui.widgets.dialog.ConfirmDialog;
import com.velnenex.framework.util.Base64Util;
import com.velnenex.framework.util.AppLauncherUtil;
import com.velnenex.framework.util.AppInfoUtil;
import com.velnenex.sdk.core.Logger;
import com.velnenex.sdk.core.StringUtil;
import com.tencent.smtt.sdk.WebView;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;

import org.json.JSONObject;

public class OldWebViewProtocol {
	private static final String TAG = "InterceptUrl";
	public static final String MARK_HEADER = "xiyu::";

	private TextView tvTitle;
	public Activity mContext;
	private WebView mWebview;
	private LoadingView mLoadingView;

	/**
	 * Any of webview, loadingView and title may be null, and every use below checks them first;
	 * mContext is used without a check.
	 */
	public OldWebViewProtocol(final Activity context, WebView webview, LoadingView loadingView, TextView title) {
		super();
		mContext = context;
		mWebview = webview;
		mLoadingView = loadingView;
		tvTitle = title;
		Schema.init();
	}

	/**
	 * Returns false after most handled commands. It returns true for the no-data marker, for a
	 * success payload whose code is 1023 or unlisted, for URLs no check matches, and when any step
	 * throws, because the exception is caught and control reaches the final return.
	 */
	public boolean handleShouldOverrideUrl(final Activity activity, String url) {
        try {
            if(url!=null) {

                for(int i=0; i<Schema.APP_OUT_SCHEME.size();i++) {
                    if (url.startsWith(Schema.APP_OUT_SCHEME.get(i))) {
                        // Both the install check and the launch use this app's own package name,
                        // not the matched scheme. Only a failed install check returns early;
                        // otherwise the loop and later checks go on.
                        if (!AppInfoUtil.isInstalled(mContext, mContext.getPackageName())) {
                            AppLauncherUtil.launch(activity, mContext.getPackageName());
                            return false;
                        }
                    }
                }
            }

			// Posting event 3 does not return, so a URL holding cid=7 still passes through every
			// later check.
			if(url.contains("cid=7")) {
				EventBus.getDefault().post(new WebViewEvent(3));
			}
			if(url.contains("xiyu://backToApp")) {
				EventBus.getDefault().post(new WebViewEvent(1));
				// The EventBus event 1 is posted before finishing, so subscribers see it while the
				// activity is still alive.
				mContext.finish();
				return false;
			}
			// This is the one marker branch that returns true, after hiding the page and switching
			// the loading view to its no-data state.
			if (url.contains("xiyu://myTrial::nodata")) {
				if (mWebview != null) {
					mWebview.setVisibility(View.GONE);
				}
				if (mLoadingView != null) {
					mLoadingView.setStatus(mContext, LoadingView.STATUS_NODATA);
				}
				return true;
			}
            if (url.contains("xiyu://noWave")) {
                return false;
			}
			if(url.contains("xiyu://starAnimation")) {		// 显示载入动画
				if (mLoadingView != null) {
					mLoadingView.setStatus(mContext, LoadingView.STATUS_LOADING);
				}
				return false;
			}
			if(url.contains("xiyu://stopAnimation")) {		// 停止载入动画
				if (mLoadingView != null) {
					mLoadingView.hide();
				}
				return false;
			}
			// The decoded copy is used only for the title check; every later check still works on
			// the raw URL.
			String urlStr = URLDecoder.decode(url, "utf-8");
			if (urlStr.contains("xiyu://title:")) {
				if (tvTitle != null) {
					tvTitle.setText(urlStr.substring(urlStr.indexOf("xiyu://title:") + "xiyu://title:".length()));
				}
				return false;
			}

			// 过滤淘宝订单详情链接
			if(filterTaobaoOrderDetailUrl(url)) {
				return false;
			}

			if (url.contains(MARK_HEADER)) {
				if (mWebview != null) {
					mWebview.setVisibility(View.VISIBLE);
				}
				Logger.d(TAG, "返回" + MARK_HEADER + "结果为：" + url);
				url = url.substring(url.indexOf(MARK_HEADER) + MARK_HEADER.length());
				// Part 0 must be success or failure and part 1 is the URL-encoded JSON; a payload
				// without part 1 throws into the outer catch and yields true.
				String[] resultXiyuArr = url.split("::");
				if (resultXiyuArr[0].equals("success")) {
					String strJson = URLDecoder.decode(resultXiyuArr[1]);
					final WebViewDO wvdo =JSON.parseObject(strJson, WebViewDO.class);
					final int code = wvdo.getCode();
					final String message = wvdo.getMessage(); // 正确信息提示
					Logger.d(TAG, "返回成功code：" + code + "   message为：" + message);
					// A listener that returns false ends here with false before the code switch
					// runs; with no listener, or if it throws, handleShare gives true and the
					// switch goes on.
					if (!handleShare(activity,wvdo)){
						return false;
					}
					// Read before the switch but used only by case 2000, as the fallback friend
					// id.
					final long userId = AccountManager2.getInstance().getUserId(); // 用户ID
					switch (code) {
					// Codes 1000, 1001, 1003, 1004, 1010, 1011 and 1013 toast a non-empty message
					// and finish; 1002, 1008, 1012 and 1015 only toast; 1009 also posts event 1
					// before finishing.
					case 1000:
						if (!StringUtil.isEmpty(message)) {
							ToastUtil.show(activity, message);
						}
						activity.finish();
						return false;
					case 1001:
						if (!StringUtil.isEmpty(message)) {
							ToastUtil.show(activity, message);
						}
						activity.finish();
						return false;
					case 1002:
						if (!StringUtil.isEmpty(message)) {
							ToastUtil.show(activity, message);
						}
						return false;
					case 1003:
						if (!StringUtil.isEmpty(message)) {
							ToastUtil.show(activity, message);
						}
						activity.finish();
						return false;
					case 1004:
						if (!StringUtil.isEmpty(message)) {
							ToastUtil.show(activity, message);
						}
						activity.finish();
						return false;
					case 1008:
						if (!StringUtil.isEmpty(message)) {
							ToastUtil.show(activity, message);
						}
						return false;
					case 1009:
						if (!StringUtil.isEmpty(message)) {
							ToastUtil.show(activity, message);
						}
						EventBus.getDefault().post(new WebViewEvent(1));
						activity.finish();
						return false;
					case 1010:
						if (!StringUtil.isEmpty(message)) {
							ToastUtil.show(activity, message);
						}
						activity.finish();
						return false;
					case 1011:
						if (!StringUtil.isEmpty(message)) {
							ToastUtil.show(activity, message);
						}
						activity.finish();
						return false;
					case 1012:
						if (!StringUtil.isEmpty(message)) {
							ToastUtil.show(activity, message);
						}
						return false;
					case 1013:
						if (!StringUtil.isEmpty(message)) {
							ToastUtil.show(activity, message);
						}
						activity.finish();
						return false;
					case 1015:
						if (!StringUtil.isEmpty(message)) {
							ToastUtil.show(activity, message);
						}
						return false;

					// 需要分享的结果返回
					case 1020:		// 需要分享的动作
						// Both dialog callbacks reparse the same strJson and read its nested data
						// object, so a payload without data does nothing on either button. OK
						// passes it to handleShare, cancel passes its b_count to handleShareBack.
						final ConfirmDialog dialog = new ConfirmDialog(mContext, "提示", message);
						dialog.setButtonOkText("确认并分享");
						dialog.setButtonCancelText("    取消     ");
						dialog.show();
						dialog.setOnClickListener(new ConfirmDialog.ConfirmDialogListener() {
							@Override
							public void onOk() {
								try {
									JSONObject jsonObject = new JSONObject(strJson);
									if(jsonObject.has("data")) {
										WebViewDO webViewDO = JSON.parseObject(jsonObject.getJSONObject("data").toString(), WebViewDO.class);
										handleShare(activity,webViewDO);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onCancle() {	// 不分享时，点击取消
								try {
									JSONObject jsonObject = new JSONObject(strJson);
									if(jsonObject.has("data")) {
										WebViewDO webViewDO = JSON.parseObject(jsonObject.getJSONObject("data").toString(), WebViewDO.class);
										handleShareBack(webViewDO.getB_count());
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						return false;

						case 1021:{
						String action = wvdo.getType();
						if(!StringUtil.isEmpty(action)&&action.contains("phone")){
						}
						return false;
						}

					case 1023: {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("isFromMsgType", 2);
						String params = new String(Base64Util.encode(jsonObject
								.toString().getBytes()));
						// Case 1023 breaks instead of returning, so after finishing the activity
						// the method reaches its final return true, as the default case does.
						activity.finish();
					}
						break;
					case 1050: {
						int topicID = wvdo.getId();
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("topicID", topicID);
						jsonObject.put("blockID", wvdo.getCategory());
						String params = new String(Base64Util
								.encode(jsonObject.toString().getBytes()));
						String uri = Schema.APP_SCHEME + ":///circles/group/topic?"
								+ Schema.PARAMS_KEY + "=" + params;
					}
						return false;
					case 2000: {
						long friendId = wvdo.getId();
						// An id of 0 stands for the current account, so the JSON carries the
						// logged-in user's id.
						if (friendId == 0) {
							friendId = userId;
						}

						JSONObject jsonObject = new JSONObject();
						jsonObject.put("friend_id", friendId);
						jsonObject.put("formID", 0);
						String params = new String(Base64Util
								.encode(jsonObject.toString().getBytes()));

					}
						return false;
					case 3000: {
						String id = wvdo.getItem_id();
						int shop_type = wvdo.getShop_type();
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("item_id", id);
						jsonObject.put("shop_type", shop_type);
						String params = new String(Base64Util
								.encode(jsonObject.toString().getBytes()));

					}
						return false;
					case 3001: {
						String itemId = wvdo.getItem_id();
						int num = wvdo.getQuantity();
						String skuId = wvdo.getSku_id();
						int coin = wvdo.getCoin_amount();
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("item_id", itemId);
						jsonObject.put("quantity", num);
						jsonObject.put("sku_id", skuId);
						jsonObject.put("coin_amount", coin);
						String params = new String(Base64Util
								.encode(jsonObject.toString().getBytes()));

					}
						return false;
					case 4000: {
						String pageUrl = wvdo.getUrl();
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("url", pageUrl);
						String params = new String(Base64Util
								.encode(jsonObject.toString().getBytes()));

					}
						return false;
					default:
						break;
					}
				} else if (resultXiyuArr[0].equals("failure")) {// 返回错误时的处理
					// Unlike the success path, the failure JSON is read with org.json, so a
					// missing code becomes 0 and a missing message becomes "".
					String strJson = URLDecoder.decode(resultXiyuArr[1]);
					JSONObject jsonObject = new JSONObject(strJson);
					final int code = jsonObject.has("code") ? jsonObject.getInt("code") : 0;
					final String message = jsonObject.has("message") ? jsonObject.getString("message") : "";
					if (!StringUtil.isEmpty(message)) {
						ToastUtil.show(activity, message);
					}
					// Codes 3 to 7, 12 and 13 close the hosting activity after the toast; any
					// other code leaves it open.
					switch (code) {
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 12:
					case 13:
						mContext.finish();
						break;
					}
					// A failed 1009 posts event 2, while a successful 1009 posts event 1.
					if (code == 1009) {
						EventBus.getDefault().post(new WebViewEvent(2));
					}
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Returns the listener's answer, or true when no listener is registered or the call throws, so
	 * sharing only blocks the caller when a listener says so.
	 */
	private boolean handleShare(final Activity activity , final WebViewDO wvdo){
		try {
			if (WebViewController.getInstance().getWebViewListener() != null) {
				return WebViewController.getInstance().getWebViewListener().handleShare(activity, wvdo);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 分享出去后点击取消的返回
	 */
	private void handleShareBack(int b_count){
		// Each of the b_count steps goes back one page if the WebView has history, and otherwise
		// finishes the activity; zero or a negative count does nothing.
		if(b_count>0) {
			for(int i=0;i<b_count;i++){
				if((mWebview!=null)&&mWebview.canGoBack()){
					mWebview.goBack();
				}else{
					mContext.finish();
				}
			}
		}
	}

	/**
	 * Fires only when both "?ttid=" and "?orderId=" occur. The order id runs from "?orderId=" up
	 * to the next "&", or to the end of the URL, and is loaded on the address before the URL's first
	 * "?". For "a?ttid=1?orderId=42&b=2" this loads "a?orderId=42&archive=0". It returns true
	 * whenever both markers occur, even if no WebView is set to load.
	 */
	private boolean filterTaobaoOrderDetailUrl(String url) {
		int urlLength = url.length();
		if (url.contains("?ttid=") && url.contains("?orderId=")) {
			int indexOfOrderId = url.indexOf("?orderId=");
			int indexOfAnd = url.indexOf("&", indexOfOrderId);
			// With no "&" after the marker, urlLength stays the full URL length, so the id runs to
			// the end.
			if (indexOfAnd != -1) urlLength = indexOfAnd;

			if (urlLength > indexOfOrderId) {
				String orderId = url.substring(indexOfOrderId, urlLength);
				if (mWebview != null) mWebview.loadUrl(url.substring(0, url.indexOf("?")) + getTaoBaoOrderDetailUrl(orderId));
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The order id still starts with "?orderId=", so appending "&archive=0" makes it the whole
	 * query of the reloaded address.
	 */
	private String getTaoBaoOrderDetailUrl(String orderId) {
		StringBuffer ret = new StringBuffer(orderId);
		ret.append("&archive=0");
		return ret.toString();
	}
}
