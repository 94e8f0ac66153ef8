/*
 * Per-user account settings kept in a store file named CONFIG_PREFIX plus a user id, with readers
 * for stored tokens and for the cached login response. getInstance builds one shared instance on
 * the application context. Building it runs the legacy token migration, and then getInstance
 * points it at the file of the user id that NicknameController reports. switchUser and
 * markDataMoved repoint that shared instance, so every later get or put from any caller reaches
 * the new user's file. getToken and getAccountJson instead read through ObjectStore, by a
 * user-and-source key or by a fixed key.
 */
package com.velnenex.account.prefs;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.velnenex.framework.storage.BaseStore;
import com.velnenex.framework.storage.ObjectStore;
import com.velnenex.framework.storage.PrefsStore;
import com.velnenex.ui.activity.user.controller.NicknameController;
import com.velnenex.ui.activity.user.login.model.Token;

import org.json.JSONObject;

/**
 * 用户数据
 *
 */
public class AccountConfig extends BaseStore {
    /**
     * Same file name as UserPrefs.PREF_NAME.
     */
    public final static String DATA_PREF_NAME = "data_saver";
    public static final String CONFIG_PREFIX = "config_user";
    private final Context context;
    private static AccountConfig instance;

    /**
     * The file name is chosen only when the instance is first created, for example user id 37
     * gives config_user37; the context of later calls is ignored.
     */
    public static AccountConfig getInstance(Context context) {
        synchronized (AccountConfig.class) {
            if (instance == null) {
                Context appContext = context.getApplicationContext();
                instance = new AccountConfig(appContext);
                int index = NicknameController.getInstance().getUserId(appContext);
                instance.setFileName(CONFIG_PREFIX + index);
            }
        }
        return instance;
    }

    public AccountConfig(Context context) {
        super(context);
        this.context = context;
        // The first getInstance therefore triggers LegacyTokenMigrator, which reads and writes
        // UserPrefs.
        migrateLegacyData();
    }

    public void switchUser(int userId) {
        // Acts on the static instance, not on this object, so calling it on an object built
        // through the public constructor repoints the shared instance.
        instance.setFileName(CONFIG_PREFIX + userId);
    }

    //切换到默认用户并标记数据已迁移
    public void markDataMoved() {
        // The switch must come first so that clear empties user 0's file; putting the flag after
        // clear keeps the flag from being wiped.
        switchUser(0);
        clear();
        putBoolean("isDataMoved", true);
    }

    @Deprecated
    public void migrateLegacyData() { LegacyTokenMigrator.getInstance().migrateLegacyTokens(); }

    /**
     * 读取当前用户指定来源的token，没有时返回空的Token
     */
    public Token getToken(int source) {
        int userId = NicknameController.getInstance().getUserId(context);
        // The key joins user id and source with no separator, for example user 12 with source 3
        // reads token123.
        String str = ObjectStore.read(context, "token" + userId  + source);
        Token res = JSON.parseObject(str, Token.class);
        // When nothing parses to an object, an empty Token is returned instead of null.
        return res == null ? new Token() : res;
    }

    /**
     * 获取后台登录帐号名称
     */
    public String getMainAccountName() {
        return getString("user_main_account_name", "");
    }
    public void setMainAccountName(String main_account_name) {
        putString("user_main_account_name", main_account_name);
    }

    /**
     * 获取后台绑定的帐号
     */
    public String getMainAccount() {
        return getString("user_main_account", "");
    }
    public void setMainAccount(String main_account) {
        putString("user_main_account", main_account);
    }

    /**
     *
     * @param email 邮箱账号
     */
    public void setNameEmail(String email) {
        putString("user_name_email", email);
    }

    /**
     *
     * @return 邮箱账号
     */
    public String getNameEmail() {
        return getString("user_name_email", "");
    }

    /**
     * 绑定的手机号
     */
    public String getPhoneBinding() {
        return getString("user_phone_binding", "");
    }
    public void setPhoneBinding(String phone_binding) {
        putString("user_phone_binding", phone_binding);
    }

    /**
     * 手机号绑定对应的国家区号
     */
    public String getPhoneBindingNationCode() {
        return getString("user_phone_binding_nation_code", "");
    }

    /**
     * 设置国家区号
     */
    public void setPhoneBindingNationCode(String code) {
        putString("user_phone_binding_nation_code", code);
    }

    /**
     * 三方登录帐号头像
     */
    public void setThirdAvatar(int type, String avatar) {
        putString("avatar_third_" + type, avatar);
    }

    public String getThirdAvatar(int type) {
        return getString("avatar_third_" + type, "");
    }

    /**
     * 登录数据中的 mode 值
     */
    public int getMode() {
        JSONObject accountJson = getAccountJson();
        // Gives 0 when there is no login data or it has no mode field.
        return accountJson == null ? 0 : accountJson.optInt("mode");
    }

    public String getMyId() {
        // Kept in PrefsStore rather than in the per-user file, so it is shared whichever user is
        // current.
        return PrefsStore.getString("user_myid", context);
    }
    public void setMyId(String my_id) {
        PrefsStore.putString("user_myid", my_id, context);
    }

    /**
     * 本地信息对应的登录数据
     * @return JSONObject
     */
    public JSONObject getAccountJson() {
        JSONObject accountJson = null;
        try {
            // Any failure while reading or parsing is logged and null is returned, so callers must
            // handle null.
            String contentRes = ObjectStore.read(this.context, "account_result");
            JSONObject responseJsonObject = new JSONObject(contentRes);
            accountJson = responseJsonObject.optJSONObject("user");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accountJson;
    }
    public void setUserIdToken(String userIdToken) {
        putString("user_Id_token", userIdToken);
    }
    public String getUserIdToken() {
        return getString("user_Id_token", "");
    }
    /**
     * 虚拟用户的token
     */
    public String getUserIdVirtualToken() {
        return getString("user_Id_virtual_token", "");
    }
    public void setUserIdVirtualToken(String userIdVirtualToken) {
        putString("user_Id_virtual_token", userIdVirtualToken);
    }
}
