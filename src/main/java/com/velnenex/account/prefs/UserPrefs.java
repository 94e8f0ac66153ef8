/*
 * Stores profile, period, baby, address and login state in the data_saver file through BaseStore's
 * get and put. Some keys are global, while others append the current user id from
 * NicknameController so each account keeps its own value, for example is_vip5. Several setters
 * also mirror values into PrefsStore. saveUser and saveVirtualUser record ids here and repoint the
 * shared AccountConfig to that user's file before writing its token. Default avatars need
 * initAvatars to fill the list before assignDefaultAvatar draws from it.
 */
package com.velnenex.account.prefs;

import android.content.Context;
import android.text.TextUtils;

import com.velnenex.account.R;
import com.velnenex.framework.storage.BaseStore;
import com.velnenex.framework.storage.PrefsStore;
import com.velnenex.sdk.core.StringUtil;
import com.velnenex.ui.activity.user.controller.NicknameController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * <p/>
 * 用于数据保存
 */

public class UserPrefs extends BaseStore {

    public final static String PREF_NAME = "data_saver";

    /**
     * Returned by getPeriodDuration whenever the stored value is 1 or less.
     */
    private static final int DEFAULT_PERIOD_DURATION = 5;

    /**
     * Returned by getPeriodCircle whenever the stored value is 1 or less.
     */
    private static final int DEFAULT_PERIOD_CIRCLE = 30;

    /**
     * Drawable ids added by initAvatars; each call appends all six again.
     */
    private ArrayList avatarList = new ArrayList();

    private static UserPrefs instance;
    private Context context;

    /**
     * Not synchronized, unlike AccountConfig; the file name is fixed at creation.
     */
    public static UserPrefs getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            instance = new UserPrefs(appContext);
            instance.setFileName(PREF_NAME);
        }
        return instance;
    }

    public UserPrefs(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Read on every call, so per-user keys follow whichever user NicknameController reports at
     * that moment; switching users changes which key is used without moving any data.
     */
    private int getCurrentUserIndex() {
        return NicknameController.getInstance().getUserId(context);
    }

    public void setPeriodCircle(int periodCircle) {
        // Negative values are dropped; 0 and 1 are stored, but the getter turns them into the
        // default.
        if(periodCircle<0) return;
        putInt("period_circle", periodCircle);
    }

    public int getPeriodCircle() {
        int peroidCircle = getInt("period_circle", DEFAULT_PERIOD_CIRCLE);
        // A stored 1 returns 30, while a stored 28 returns 28.
        return peroidCircle > 1 ? peroidCircle : DEFAULT_PERIOD_CIRCLE;
    }

    public void setPeriodDuration(int durtation) {
        if(durtation<0) return;
        putInt("period_duration", durtation);
    }

    public int getPeriodDuration() {
        int peroidDuration = getInt("period_duration", DEFAULT_PERIOD_DURATION);
        // A stored 0 returns 5, while a stored 7 returns 7.
        return peroidDuration > 1 ? peroidDuration : DEFAULT_PERIOD_DURATION;
    }

    public boolean hasHeadPic() {
        return !TextUtils.isEmpty(getHeadPic());
    }

    public String getHeadPic() {
        return getString("my_head_pic", "");
    }

    public void setHeadPic(String className) {
        putString("my_head_pic", className);
    }

    /**
     * 是否跳过快速设置
     */
    public void setSkipQuickSetting(boolean isSkip) {
        putBoolean("skip_quick_setting", isSkip);
    }

    public boolean isSkipQuickSetting() {
        // Defaults to true when never set.
        return getBoolean("skip_quick_setting", true);
    }

    public void setBirthday(String birthday) {
        putString("my_birthday", birthday);
    }

    public String getBirthday() {
        return getString("my_birthday", "");
    }

    public Float getHeight() {
        return getFloat("my_height", 0.0F);
    }

    public void setHeight(Float height) {
        putFloat("my_height", height);
    }

    public boolean isMarry() {
        return getBoolean("my_marry", false);
    }

    public void setMarry(boolean isMarry) {
        putBoolean("my_marry", isMarry);
    }

    public boolean isVip() {
        return getBoolean("is_vip" + getCurrentUserIndex(), false);
    }

    public void setVip(boolean isVip) {
        putBoolean("is_vip" + getCurrentUserIndex(), isVip);
    }

    public int getUserRank() {
        return getInt("userrank" + getCurrentUserIndex(), 0);
    }

    public void setUserRank(int userrank) {
        putInt("userrank" + getCurrentUserIndex(), userrank);
    }

    public int getActDays() {
        return getInt("actdays" + getCurrentUserIndex(), 0);
    }

    public void setActDays(int actdays) {
        putInt("actdays" + getCurrentUserIndex(), actdays);
    }

    public long getBabyOutDate() {
        return getLong("babyout_date", 0L);
    }

    public void setBabyOutDate(Calendar calendar) {
        long value = 0L;
        if (calendar != null) {
            value = calendar.getTimeInMillis();
        }
        // Written to this file and to PrefsStore; a null calendar stores 0, the same value
        // getBabyOutDate returns when nothing was set.
        putLong("babyout_date", value);
        PrefsStore.putLong("babyout_date", context, value);
    }

    public void setBabySex(int sex) {
        putInt("baby_sex", sex);
    }

    public int getBabySex() {
        // -1 means no sex has been set.
        return getInt("baby_sex", -1);
    }

    public String getMycCity() {
        return getString("myc_city", "");
    }

    public void setMycCity(String mycCity) {
        putString("myc_city", mycCity);
    }

    public String getMycCityId() {
        return getString("myc_cityId", "");
    }

    public void setMycCityId(String mycCityId) {
        putString("myc_cityId", mycCityId);
    }

    public String getMycHospital() {
        return getString("myc_hospital", "");
    }

    public void setMycHospitalCityId(int id) {
        putInt("myc_hospital_city_id", id);
    }

    public int getMycHospitalId() {
        return getInt("myc_hospital_id", 0);
    }

    public void setMycHospitalId(int id) {
        putInt("myc_hospital_id", id);
    }

    public int getMycHospitalCityId() {
        return getInt("myc_hospital_city_id", 0);
    }

    public void setMycHospital(String mycHospital) {
        putString("myc_hospital", mycHospital);
    }

    public String getCircleNickName() {
        return getString("circle_nick_name", "");
    }

    public void setCircleNickName(String circleNickName) {
        putString("circle_nick_name", circleNickName);
        // An empty nickname is saved in this file but not mirrored to PrefsStore.
        if (!StringUtil.isEmpty(circleNickName)) {
            PrefsStore.putString("circle_nick_name", circleNickName, context);
        }
    }

    public void setUserQq(String userQq) {
        // Null is stored as an empty string.
        putString("user_qq", userQq == null ? "" : userQq);
    }

    public String getUserQq() {
        return getString("user_qq", "");
    }

    @Deprecated
    public void setUserEmail(String userEmail) {
        // The stored key is user_emial; reads and writes must use this exact string to reach
        // existing values.
        putString("user_emial", userEmail == null ? "" : userEmail);
    }

    @Deprecated
    public String getUserEmail() {
        return getString("user_emial", "");
    }

    public void setNationCode(String userNation) {
        putString("nation_code", userNation == null ? "" : userNation);
    }

    public String getNationCode() {
        return getString("nation_code", "");
    }

    public void setPhoneNumber(String number) {
        putString("phone_number", number == null ? "" : number);
    }

    public String getPhoneNumber() {
        return getString("phone_number", "");
    }

    public String getMyName() {
        return getString("my_name", "");
    }

    public void setMyName(String name) {
        // Also overwrites circle_nick_name in PrefsStore, even when the name is empty, unlike
        // setCircleNickName; this file's own circle_nick_name is left unchanged.
        putString("my_name", name);
        PrefsStore.putString("my_name", name, context);
        PrefsStore.putString("circle_nick_name", name, context);
    }

    public void setUserAddressAid(String value) {
        putString("user_address_aid" + getCurrentUserIndex(), value);
    }

    public String getUserAddressAid() {
        return getString("user_address_aid" + getCurrentUserIndex(), "");
    }

    public void setUserAddressReceiver(String value) {
        putString("user_address_receiver" + getCurrentUserIndex(), value);
    }

    public String getUserAddressReceiver() {
        return getString("user_address_receiver" + getCurrentUserIndex(), "");
    }

    public int getUserShengId() {
        return getInt("user_sheng_id_" + getCurrentUserIndex(), 0);
    }

    public void setUserShengId(int value) {
        putInt("user_sheng_id_" + getCurrentUserIndex(), value);
    }

    public int getUserShiId() {
        return getInt("user_shi_id_" + getCurrentUserIndex(), 0);
    }

    public void setUserShiId(int value) {
        putInt("user_shi_id_" + getCurrentUserIndex(), value);
    }

    public int getUserQuId() {
        return getInt("user_qu_id_" + getCurrentUserIndex(), 0);
    }

    public void setUserQuId(int value) {
        putInt("user_qu_id_" + getCurrentUserIndex(), value);
    }

    public void setUserAddress(String value) {
        putString("user_address" + getCurrentUserIndex(), value);
    }

    public String getUserAddress() {
        return getString("user_address" + getCurrentUserIndex(), "");
    }

    public void setUserAddressZipcode(String value) {
        putString("user_address_zipcode" + getCurrentUserIndex(), value);
    }

    public String getUserAddressZipcode() {
        return getString("user_address_zipcode" + getCurrentUserIndex(), "");
    }

    public void setUserCellphone(String value) {
        putString("user_cellphone" + getCurrentUserIndex(), value);
    }

    public String getUserCellphone() {
        return getString("user_cellphone" + getCurrentUserIndex(), "");
    }

    public void setUserAddressSync(boolean value) {
        putBoolean("user_address_sync" + getCurrentUserIndex(), value);
    }

    public boolean isUserAddressSync() {
        // Defaults to true when never set.
        return getBoolean("user_address_sync" + getCurrentUserIndex(), true);
    }

    public void setHomeCityId(String id) {
        putString("home_cityid", id);
    }

    public void setHomeCityName(String name) {
        putString("home_city_name", name);
    }

    public boolean isUserOpenAccountSafe() {
        // Read from PrefsStore, not from this file, and it has no setter here.
        return PrefsStore.getBoolean(context, "is_user_open_account_safe_" + getCurrentUserIndex(), false);
    }

    public boolean isShowEmailRegister() {
        // The key has no underscore before the id, so user 5 gives is_show_email_register5 but
        // is_user_open_account_safe_5 above.
        int index = NicknameController.getInstance().getUserId(context);
        return PrefsStore.getBoolean(context, "is_show_email_register" + index, false);
    }

    public int getDiaryNumber() {
        return getInt("diary_number" + getCurrentUserIndex(), 0);
    }

    public void setDiaryNumber(int number) {
        putInt("diary_number" + getCurrentUserIndex(), number);
    }

    public void setLoginState(int state){
        super.putInt("is_login" + getCurrentUserIndex(), state);
    }

    public int getLoginState(){
        // 0 when no state has been saved for the current user.
        return getInt("is_login" + getCurrentUserIndex(), 0);
    }


    public void setFromRegister(boolean fromRegister) {
        putBoolean("fromRegister" + getCurrentUserIndex(), fromRegister);
    }

    public String getUserLoginType() {
        return getString("user_login_type", "");
    }

    public void setUserLoginType(String value) {
        putString("user_login_type", value);
    }

    public String getUserLoginName() {
        return getString("user_login_name", "");
    }

    public void setUserLoginName(String value) {
        putString("user_login_name", value);
    }

    /**
     * LegacyTokenMigrator reads this to run token migration only once.
     */
    public boolean isUserMigrate() {
        return getBoolean("user_migrate", false);
    }

    public void setUserMigrate(boolean value) {
        putBoolean("user_migrate", value);
    }

    public boolean hasWalkBingPhone() {
        return  getBoolean("has_walk_bing_phone", false);
    }

    public void setWalkBingPhone(boolean value) {
        putBoolean("has_walk_bing_phone", value);
    }

    public void setSimLogin(boolean value) {
        putBoolean("is_sim_login", value);
    }

    /**
     * 保存当前登录用户ID和token
     * @param userId 用户id
     */
    public void saveUser(int userId, String userIdToken) {
        // user_id is global in this file; AccountConfig is switched before the token is written,
        // so the token lands in config_user plus userId, and then today's date is recorded.
        putInt("user_id", userId);
        AccountConfig config = AccountConfig.getInstance(storeContext);
        config.switchUser(userId);
        config.setUserIdToken(userIdToken);
        saveLoginDate();
    }

    /**
     * 返回当前登录用户ID
     */
    public int getUserId() {
        return getInt("user_id", 0);
    }

    /**
     * 保存虚拟用户ID和token
     */
    public void saveVirtualUser(int userIdVirtual, String userIdVirtualToken) {
        // Also repoints the shared AccountConfig, so its later reads use the virtual user's file
        // until it is switched again; no login date is recorded.
        putInt("user_id_virtual", userIdVirtual);
        AccountConfig config = AccountConfig.getInstance(storeContext);
        config.switchUser(userIdVirtual);
        config.setUserIdVirtualToken(userIdVirtualToken);
    }

    /**
     * 返回虚拟用户ID
     */
    public int getUserIdVirtual() {
        return getInt("user_id_virtual", 0);
    }

    /**
     * 标记数据已迁移
     */
    public void markDataMoved() {
        // Clears the whole data_saver file, including user_migrate and default_avatar, before
        // setting the flag.
        clear();
        putBoolean("isDataMoved", true);
    }

    /**
     * 设置登录日期
     */
    public void saveLoginDate() {
        // Year, month and day joined by dots in the device's default time zone; isLoginToday
        // compares against this exact string.
        SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd");
        String dateStr = f.format(new Date(System.currentTimeMillis()));
        putString("login_date", dateStr);
    }

    /**
     * 当天是否有登录
     *
     * @return true：有登录；false：没登录
     */
    public boolean isLoginToday() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd");
        String dateStr = f.format(new Date(System.currentTimeMillis()));
        // Returns false when no date was ever saved, since the empty default never matches.
        return TextUtils.equals(dateStr, getString("login_date", ""));
    }

    public void setNewId(boolean isNewId) {
        putBoolean("is_new_id", isNewId);
    }

    public boolean isNewId() {
        return getBoolean("is_new_id", false);
    }

    public void initAvatars() {
        avatarList.add(R.drawable.xiyou_icon_anonymity_pink);
        avatarList.add(R.drawable.xiyou_icon_anonymity_blue);
        avatarList.add(R.drawable.xiyou_icon_anonymity_green);
        avatarList.add(R.drawable.xiyou_icon_anonymity_purple);
        avatarList.add(R.drawable.xiyou_icon_anonymity_red);
        avatarList.add(R.drawable.xiyou_icon_anonymity_yellow);
        assignDefaultAvatar();
    }

    public void assignDefaultAvatar() {
        try {
            // Draws only when no avatar is stored; the value saved is a drawable id, not a list
            // index.
            if (getInt("default_avatar", -1) == -1) {
                Random random = new Random();
                // With the six ids from initAvatars this yields 0 to 5; with an empty list nextInt
                // throws, and the catch logs it so nothing is stored.
                int i = random.nextInt(avatarList.size());
                putInt("default_avatar", (Integer) avatarList.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public int getDefaultAvatar() {
        // -1 until assignDefaultAvatar has stored an id.
        return getInt("default_avatar", -1);
    }

}
