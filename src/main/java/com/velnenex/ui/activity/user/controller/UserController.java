/*
 * Writes the user carried by a login-type answer into UserPrefs and AccountConfig, keeping the
 * stored values wherever the answer lacks a field. It is a lazily created singleton, and
 * saveUserInfo is called by the login and profile paths once a successful answer has been parsed
 * into its data object.
 */
package com.velnenex.ui.activity.user.controller;

import android.content.Context;

import com.velnenex.account.prefs.AccountConfig;
import com.velnenex.account.prefs.UserPrefs;

import org.json.JSONObject;

/** Stores the user that a login, registration or reset answer carries. */
public class UserController {
    private static UserController instance;

    /**
     * Created on the first call; synchronized so two threads cannot each build their own instance.
     */
    public static synchronized UserController getInstance() {
        if (instance == null) {
            instance = new UserController();
        }
        return instance;
    }

    /**
     * json is the "data" object of the answer: id, authentication_token, screen_name,
     * diary_number, phone, nation_code.
     */
    public void saveUserInfo(JSONObject json, Context context) {
        if (json == null) return;
        Context app = context.getApplicationContext();
        UserPrefs prefs = UserPrefs.getInstance(app);
        // A missing id keeps the stored user id, and a missing or empty token falls back to
        // AccountConfig's token, so the stored session token is reused instead of an empty one.
        int userId = json.optInt("id", prefs.getUserId());
        String token = json.optString("authentication_token", "");
        if (token.length() == 0) {
            token = AccountConfig.getInstance(app).getUserIdToken();
        }
        prefs.saveUser(userId, token);
        // The login state is set to 1 on every call, whatever the answer held.
        prefs.setLoginState(1);
        if (json.has("screen_name")) {
            prefs.setMyName(json.optString("screen_name"));
        }
        if (json.has("diary_number")) {
            prefs.setDiaryNumber(json.optInt("diary_number"));
        }
        AccountConfig config = AccountConfig.getInstance(app);
        // Phone and email are written only when non-empty, and a phone without nation_code is
        // stored with code 86.
        if (json.optString("phone").length() > 0) {
            config.setPhoneBinding(json.optString("phone"));
            config.setPhoneBindingNationCode(json.optString("nation_code", "86"));
        }
        if (json.optString("email").length() > 0) {
            config.setNameEmail(json.optString("email"));
        }
    }
}
