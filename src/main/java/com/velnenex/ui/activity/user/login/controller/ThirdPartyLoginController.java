/*
 * Runs phone-number and third-party (QQ, WeChat, Sina) login through one shared controller,
 * turning each server reply into a LoginEvent or PhoneCodeEvent that is posted to listeners.
 * Third-party login flows from startThirdPartyLogin into authorize, where the SocialService auth
 * callback yields platform ids and an access token. dispatchLoginByPlatform then picks a profile
 * source: a direct HTTP call for QQ, or SocialService platform info for Sina and WeChat. Both
 * sources build a Token and pass it to loginWithToken, which signs it and calls the login server.
 * A loading dialog appears when auth starts and the failure paths dismiss it, while wxLoginPending
 * links the WeChat start to the delayed dismiss.
 */
package com.velnenex.ui.activity.user.login.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.meiyou.framework.summer.ProtocolInterpreter;
import com.velnenex.account.R;
import com.velnenex.account.http.manager.AccountManager;
import com.velnenex.account.protocol.ILoginCallback;
import com.velnenex.app.common.config.AppCommonConfig;
import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.framework.share.AuthException;
import com.velnenex.framework.share.PlatformInfoListener;
import com.velnenex.framework.share.ShareAuthListener;
import com.velnenex.framework.share.ShareType;
import com.velnenex.framework.share.SocialService;
import com.velnenex.framework.ui.base.LgController;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.framework.ui.widgets.dialog.LoadingDialog;
import com.velnenex.framework.util.AppInfoUtil;
import com.velnenex.framework.util.Base64Util;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.sdk.core.ActivityStack;
import com.velnenex.sdk.core.Logger;
import com.velnenex.sdk.core.NetworkInfo;
import com.velnenex.sdk.core.StringUtil;
import com.velnenex.sdk.wrapper.task.NetworkTask;
import com.velnenex.ui.activity.user.login.event.LoginEvent;
import com.velnenex.ui.activity.user.login.event.PhoneCodeEvent;
import com.velnenex.ui.activity.user.login.model.LoginModel;
import com.velnenex.ui.activity.user.login.model.Token;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyLoginController extends LgController {
    /**
     * Makes the server calls for SMS codes, SMS login and token login, and is created once in the
     * private constructor.
     */
    private MyLoginManager loginManager;
    /**
     * Profile endpoint used by fetchQqUserInfo, which appends the query string to it.
     */
    private final String qqUserInfoUrl = "https://graph.qq.com/user/get_user_info";
    /**
     * True from the start of a WeChat login until the auth callback completes, so
     * dismissDialogDelayed can close a loading dialog that is still open because WeChat auth has
     * not returned.
     */
    private boolean wxLoginPending;

    /**
     * Returns the one shared controller, so every caller shares wxLoginPending and loginManager.
     */
    public static ThirdPartyLoginController getInstance() {
        return ThirdPartyLoginController.SingletonHolder.instance;
    }

    /**
     * Holder idiom: the JVM builds the instance when this class is first initialized, on the first
     * getInstance call, and class initialization runs only once.
     */
    private static class SingletonHolder {
        static ThirdPartyLoginController instance = new ThirdPartyLoginController();
    }

    private ThirdPartyLoginController() {
        loginManager = new MyLoginManager();
    }

    /**
     * 关闭dialog
     *
     * @param activity
     */
    public void dismissDialogDelayed(final Activity activity) {
        try {
            // Waits 500 ms on the window's decor view, so the check runs on the UI thread after a
            // WeChat completion has had a chance to clear the flag; the dialog is closed only if
            // the flag is still true. Any exception while posting is only printed.
            activity.getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (wxLoginPending) {
                        LoadingDialog.dismiss(activity);
                    }
                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPhoneNumberValid(final String phone) {

        return false;
    }

    /**
     * 请求登陆短信验证码
     *
     * @param phone
     */
    public void requestPhoneCode(final String phone) {
        // The work runs inside a network task; the request result, whether success or failure, is
        // wrapped in a PhoneCodeEvent and posted, and an invalid number posts nothing.
        submitSerialNetworkTask("requestPhoneCode", new NetworkTask() {
            @Override
            public void run() {
                if (!isPhoneNumberValid(phone)) {
                    return;
                }
                HttpResult result = loginManager.requestPhoneCode(phone);
                PhoneCodeEvent event = new PhoneCodeEvent(result);
                postEvent(event);
            }
        });
    }

    /**
     * 手机直接登陆
     *
     * @param phone
     * @param code
     */
    public void loginWithPhone(final String phone, final String code) {
        // Validation and the login call both run inside the network task; an invalid phone or an
        // empty code returns early and posts no event.
        submitSerialNetworkTask("requestLogin", new NetworkTask() {
            @Override
            public void run() {

                if (!isPhoneNumberValid(phone)) {
                    return;
                }

                if (StringUtil.isEmpty(code)) {
                    ToastUtil.show(mAppContext, "验证码不能为空");
                    return;
                }

                HttpResult result = loginManager.loginWithSmsCode(phone, code);
                LoginEvent event = new LoginEvent(result);
                // handleLoginEvent runs before postEvent and catches its own exceptions, so the
                // event is always posted once the request returns.
                handleLoginEvent(event, phone);
                postEvent(event);

            }
        });
    }


    /**
     * 第三方登录
     *
     * @param activity
     * @param shareType
     */
    public void startThirdPartyLogin(final Activity activity, ShareType shareType, boolean isLoginAction) {

        // 网络判断
        if (!NetworkInfo.isConnected(mAppContext)) {
            ToastUtil.show(mAppContext, "咦？网络不见了，请检查网络连接");
            return;
        }


        // 微信、QQ的安装判断
        if (shareType == ShareType.WX_FRIENDS) {
            // A platform whose app is missing stops here, before any dialog is shown or the flag
            // is set; Sina has no install check and goes straight to authorize.
            if (!getSocialService().getWechatInstalled(mAppContext)) {
                ToastUtil.show(mAppContext, "");
                return;
            }
            // Set only for WeChat and only after the install check passes; the auth onComplete
            // clears it.
            wxLoginPending = true;
        } else if (shareType == ShareType.QQ_ZONE) {
            if (!getSocialService().getQQInstalled(mAppContext)) {
                ToastUtil.show(mAppContext, "");
                return;
            }
        } else if (shareType == ShareType.SINA) {
        }


        authorize(activity, shareType, isLoginAction);

    }

    private void authorize(final Activity activity, ShareType shareType, final boolean isLoginAction) {
        // prepare is called on the activity before doAuthVerify starts auth; any exception in
        // either call is only printed, so the user sees no toast and no dialog.
        try {
            getSocialService().prepare(activity);
            getSocialService().doAuthVerify(activity, shareType, new ShareAuthListener() {
                @Override
                public void onStart(ShareType platform) {
                    //开始登陆
                    String logging = activity.getResources().getString(com.velnenex.account.R.string.logging);
                    // The loading dialog opened here stays up through the profile fetch and the
                    // login request; the error and cancel callbacks below and the failure paths in
                    // the fetch methods close it.
                    LoadingDialog.show(activity, logging, new DialogCancelListener());
                }

                @Override
                public void onComplete(Bundle data, ShareType shareType) {
                    // Clearing the flag here stops dismissDialogDelayed from closing the dialog
                    // while the login continues.
                    wxLoginPending = false;
                    // 返回三方类型 新浪/QQ/微信
                    String uid = data.getString("uid");
                    String openid = data.getString("openid");
                    String unionid = data.getString("unionid");
                    String access_token = data.getString("access_token");

                    // Later steps identify Sina by uid and QQ and WeChat by openid, so auth counts
                    // as failed only when both values are empty.
                    if (StringUtil.isEmpty(uid) && StringUtil.isEmpty(openid)) {
                        LoadingDialog.dismiss(activity);
                        ToastUtil.showRes(mAppContext, R.string.fail_auth);
                        return;
                    }
                    Logger.d("MyLoginController", "" + uid + " openid=" + openid + "unionid=" + unionid);
                    dispatchLoginByPlatform(activity, shareType, access_token, uid, openid, unionid);
                }

                @Override
                public void onError(AuthException e, ShareType shareType) {
                    ToastUtil.showRes(mAppContext, R.string.wrong_auth);
                    LoadingDialog.dismiss(activity);
                }

                @Override
                public void onCancel(ShareType shareType) {
                    // The same auth flow also serves account binding, so the cancel toast depends
                    // on isLoginAction.
                    if (isLoginAction) {
                        ToastUtil.showRes(mAppContext, R.string.cancel_loging);
                    } else {
                        ToastUtil.showRes(mAppContext, R.string.cancel_binding);
                    }
                    LoadingDialog.dismiss(activity);
                }


            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Share types other than QQ, Sina and WeChat fall through and send no request.
     */
    private void dispatchLoginByPlatform(Activity activity, ShareType shareType, String access_token, String uid, String openid, String unionid) {
        if (shareType == ShareType.QQ_ZONE) {
            fetchQqUserInfo(activity, AppCommonConfig.getInstance().getQZONE_CLIENT_ID(), access_token, openid);
        } else if (shareType == ShareType.SINA || shareType == ShareType.WX_FRIENDS) {
            fetchPlatformUserInfo(activity, shareType, access_token, uid, openid, unionid);
        }
    }

    private void fetchQqUserInfo(final Activity activity, final String oauthConsumerKey, final String accessToken, final String openId) {
        submitNetworkTask("getQQInfo", new NetworkTask() {
            @Override
            public void run() {
                // flag stays false unless the reply parses and reports code 0, so a null result, a
                // nonzero code or a JSON error each lead to the toast and dialog dismissal below.
                boolean flag = false;//接口请求是否成功
                StringBuffer sb = new StringBuffer();
                // Joins the three values as given, without URL encoding, for example
                // qqUserInfoUrl?access_token=T&oauth_consumer_key=K&openid=O.
                sb.append(qqUserInfoUrl).append("?").append("access_token=").append(accessToken).append("&oauth_consumer_key=").append(oauthConsumerKey).append("&openid=").append(openId);
                HttpResult result = AccountManager.getInstance().fetchUrl(AppContextHolder.getContext(), sb.toString());
                if (null != result) {
                    try {
                        JSONObject json = new JSONObject(result.getResult().toString());
                        int resultCode = json.optInt("");
                        Logger.print("MyLogin", "resultCode: " + resultCode);
                        // On success the token uses type code 4, the same code
                        // UnionLoginController maps to qq.
                        if (resultCode == 0) {
                            String nickName = json.optString("nickname");
                            String gender = json.optString("gender");
                            if (gender.equals("")) {
                                gender = "1";
                            } else if (gender.equals("")) {
                                gender = "0";
                            }
                            //构建自定义的Token对象
                            Token token = buildToken(4, openId, accessToken, nickName, gender, "");
                            //第三方登录
                            loginWithToken(token);
                            flag = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (!flag) {
                    // This code runs inside the network task, so the dismissal is posted to the
                    // activity's UI thread.
                    ToastUtil.show(AppContextHolder.getContext(), "");
                    //做对话框消失处理
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss(activity);
                        }
                    });
                }
            }
        });
    }

    private void fetchPlatformUserInfo(final Activity activity, final ShareType shareType, final String access_token, final String uid, final String openid, final String unionid) {
        final Context applicationContext = activity.getApplicationContext();
        getSocialService().getPlatformInfo(activity, shareType, new PlatformInfoListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(final int status, final Map<String, String> map) {
                // Moves the login request out of the platform-info callback and into a network
                // task.
                submitNetworkTask("Account", new NetworkTask() {
                    @Override
                    public void run() {
                        try {
                            int type = 4;
                            // A token from the platform info map takes precedence over the token
                            // from auth; for example, a map with no access_token keeps the
                            // auth-time token.
                            final String accessToken = map.containsKey("access_token") ? map.get("access_token") : access_token;
                            String newOpenID = "";
                            String gender = map.get("gender");
                            String name = map.get("screen_name");
                            // WeChat sends openid with type 2 and Sina sends uid with type 1; type
                            // stays 4 for any other platform. These are the same codes
                            // UnionLoginController uses for wechat, sina and qq.
                            if (shareType == ShareType.WX_FRIENDS) {
                                newOpenID = openid;
                                type = 2;
                            } else if (shareType == ShareType.SINA) {
                                newOpenID = uid;
                                type = 1;
                            } else if (shareType == ShareType.QQ_ZONE) {
                            }
                            //构建自定义的Token对象
                            Token token = buildToken(type, newOpenID, accessToken, name, gender, unionid);
                            //第三方登录
                            loginWithToken(token);
                        } catch (Exception e) {
                            // Any exception while building or sending the token ends in a toast
                            // and a dismissal on the UI thread, so the dialog is not left open.
                            e.printStackTrace();
                            ToastUtil.show(applicationContext, "获取第三方登录信息失败");
                            //做对话框消失处理
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.dismiss(activity);
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onError(int status, String message) {
                // Shows the raw status code and message reported by the platform info error.
                ToastUtil.show(applicationContext, "code： " + status + " message: " + message);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss(activity);
                    }
                });
            }

            @Override
            public void onFinish() {
                LoadingDialog.dismiss(activity);
            }
        });
    }

    /**
     * Creates the Token for loginWithToken; unionid and gender are not constructor arguments, so
     * they are set on the fields after construction.
     */
    private Token buildToken(int type, String newOpenID, String access_token, String name, String gender, String unionid) throws JSONException {
        Token token = new Token(type, newOpenID, access_token, name, ""); //第三方平台拉取的是昵称
        token.unionid = unionid;
        token.gender = gender;
        return token;
    }

    private void loginWithToken(Token token) {
        //第三方登录
        long time = System.currentTimeMillis() / 1000;
        String verificationToken = buildSignedParams(mAppContext, time);
        TokenSigner signer = TokenSigner.create(mAppContext, token);
        String sign = signer.sign;
        HttpResult result = loginManager.thirdPartyLogin(mAppContext, verificationToken, token, sign);
        LoginEvent event = new LoginEvent(result);
        String newNickname = "";

        if (token.type == 4) {
            newNickname = "";
        } else if (token.type == 2) {
            newNickname = "";
        }
        handleLoginEvent(event, newNickname);
        postEvent(event);
    }

    private String buildSignedParams(Context context, long time) {
        // The ILoginCallback implementation is looked up through ProtocolInterpreter on every
        // call.
        ILoginCallback callback = ProtocolInterpreter.getDefault().create(ILoginCallback.class);
        String token = callback.getSocketVirtualToken(time);
        // Joins device id, client_version, time and the socket virtual token as
        // ampersand-separated pairs, for example D&client_version=V&time=1234567890&token=K, then
        // Base64-encodes the text's bytes in the platform default charset.
        String value = "" + ActivityStack.getDeviceId(context) + "&client_version=" + AppInfoUtil.getVersionName(context) + "&time=" + time + "&token=" + token;
        return new String(Base64Util.encode(value.getBytes()));
    }


    private void handleLoginEvent(LoginEvent event, String addtionalNickname) {

        try {
            if (event.success) {
                LoginModel model = event.model;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Every SocialService call in this class goes through this accessor to the shared instance.
     */
    private SocialService getSocialService() {
        return SocialService.getInstance();
    }
}
