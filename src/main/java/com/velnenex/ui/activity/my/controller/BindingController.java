/*
 * Static helpers for a login answer: needsBinding reads its JSON flag, and handleBinding opens
 * BindPhoneActivity with the login source in config.from, then completes the callback.
 */
package com.velnenex.ui.activity.my.controller;

import android.content.Context;

import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.framework.ui.common.ActionCallback;
import com.velnenex.ui.activity.my.binding.BindPhoneActivity;
import com.velnenex.ui.activity.my.binding.BindUiConfig;

import org.json.JSONObject;

/** A login answer may ask the user to bind a phone ("need_bind_phone"). */
public class BindingController {

    public static boolean needsBinding(Context context, String data) {
        try {
            // optBoolean gives false for a missing key; null or malformed data throws and also
            // ends as false.
            return new JSONObject(data).optBoolean("need_bind_phone");
        } catch (Exception e) {
            return false;
        }
    }

    /** Opens the bind-phone screen; the login itself goes on at once. */
    public static void handleBinding(Context context, UserPrefs prefs, String data, int source, ActionCallback callback) {
        BindUiConfig config = new BindUiConfig();
        config.from = source;
        BindPhoneActivity.enterActivity(context, config);
        if (callback != null) callback.onComplete();
    }
}
