/*
 * Passes the current user's account details to TravelerLoginManager and starts the unified login
 * through VerifyCodeController. initTraveler initializes the manager, then builds a TravelerConfig
 * from stored preferences: account type from the login type, login name, avatar, nickname and user
 * type. The private readers turn stored login-type strings into the codes and enums the config
 * needs. When a value is missing or unknown, they fall back to defaults.
 */
package com.velnenex.ui.activity.user.login.controller;

import android.content.Context;
import android.text.TextUtils;

import com.velnenex.account.R;
import com.velnenex.account.prefs.AccountConfig;
import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.framework.biz.ui.traveler.AccountType;
import com.velnenex.framework.biz.ui.traveler.TravelerConfig;
import com.velnenex.framework.biz.ui.traveler.TravelerLoginManager;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.sdk.core.Logger;
import com.velnenex.ui.activity.user.controller.AvatarController;
import com.velnenex.ui.activity.user.controller.NicknameController;

public class UnionLoginController {

    private static final String TAG = "UnionLoginController";
    /**
     * Created on the first getInstance call and reused on later calls.
     */
    private static UnionLoginController instance;

    public static UnionLoginController getInstance() {

        if (null == instance) {
            instance = new UnionLoginController();
        }
        return instance;
    }

    public void initTraveler(Context context) {
        // Any exception while reading preferences or building the config is printed, and setConfig
        // is then not reached.
        try {
            Context appContext = context.getApplicationContext();
            TravelerLoginManager manager = TravelerLoginManager.getInstance();

            // init receives the application context before setConfig is called.
            manager.init(appContext);

            String nickName = NicknameController.getInstance().getNickname(appContext);
            int userType = NicknameController.getInstance().getUserType(appContext);
            String appName = appContext.getResources().getString(R.string.app_name);
            // The login name comes from getNickname here, while the nickname comes from
            // NicknameController; user type is passed as its decimal string, so 3 becomes "3".
            manager.setConfig(TravelerConfig.newBuilder()
                    .setAppName(appName)
                    .setAccountType(getAccountType(appContext))      // 账号类型
                    .setLoginName(getNickname(appContext))
                    .setAvatarUrl(getAvatarUrl(appContext))
                    .setNickname(nickName) // 昵称
                    .setUserType(userType + "")
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 通用登陆接口
     *
     * @param context
     * @param travelerCode
     * @param flag
     */
    public void startUnionLogin(Context context, String travelerCode, int flag, int versionCode) {

        // setLoginParams is called on the shared VerifyCodeController before startLogin; any
        // exception from either call is only printed.
        try {
            ToastUtil.show(context, "");

            VerifyCodeController verifyCodeController = VerifyCodeController.getInstance();
            verifyCodeController.setLoginParams(true, false, context, travelerCode);
            verifyCodeController.startLogin(context, flag, versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /*******************************************统一登录相关*******************************************/


    /**
     * 从本地配置读取头像
     */
    private String getAvatarUrl(Context context) {
        Context appContext = context.getApplicationContext();
        UserPrefs userPrefs = UserPrefs.getInstance(appContext);
        String avatar = "";
        AvatarController avatarController = AvatarController.getInstance();
        AccountConfig accountConfig = AccountConfig.getInstance(appContext);
        // Maps the main account string to platform codes: wechat 2, sina 1, qq 4. For example,
        // "phone" leaves platform at 0, so no third-party avatar is read and the default avatar is
        // used.
        String loginType = accountConfig.getMainAccount();
        int platform = 0;
        if (loginType.equals("wechat")) {
            platform = 2;
        } else if (loginType.equals("sina")) {
            platform = 1;
        } else if (loginType.equals("qq")) {
            platform = 4;
        }
        if (platform != 0) {
            avatar = accountConfig.getThirdAvatar(platform);
        }

        // Also covers a third-party account that has no stored avatar.
        if (TextUtils.isEmpty(avatar)) {
            avatar = avatarController.getDefaultAvatar(appContext);
        }
        Logger.log(TAG, "获取登录之后的头像: " + avatar);
        return avatar;

    }

    private AccountType getAccountType(Context context) {
        AccountType accountType;
        Context appContext = context.getApplicationContext();
        String loginType = UserPrefs.getInstance(appContext).getUserLoginType();

        // Unknown login types fall back to PHONE; a null login type makes this string switch
        // throw, and initTraveler's catch absorbs it.
        switch (loginType) {
            case "qq":
                accountType = AccountType.QQ;
                break;
            case "wechat":
                accountType = AccountType.WEIXIN;
                break;
            case "sina":
                accountType = AccountType.WEIBO;
                break;
            case "phone":
                accountType = AccountType.PHONE;
                break;
            case "email":
                accountType = AccountType.Email;
                break;
            default:
                accountType = AccountType.PHONE;
        }
        return accountType;
    }

    /**
     * 从本地配置读取登录名
     */
    private String getNickname(Context context) {
        // Reads the stored login name, which initTraveler passes as the config's login name, not
        // as its nickname.
        String nickname = UserPrefs.getInstance(context).getUserLoginName();
        Logger.log(TAG, "获取登录之后的名字: " + nickname);
        return nickname;
    }

}
