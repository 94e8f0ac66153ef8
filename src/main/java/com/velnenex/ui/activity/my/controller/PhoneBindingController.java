/*
 * A lazily built singleton that masks a phone number for display and opens BindPhoneActivity with
 * a default config.
 */
package com.velnenex.ui.activity.my.controller;

import android.content.Context;

import com.velnenex.ui.activity.my.binding.BindPhoneActivity;
import com.velnenex.ui.activity.my.binding.BindUiConfig;

/** The bound phone as shown, and the way to bind one. */
public class PhoneBindingController {
    private static PhoneBindingController instance;

    public static synchronized PhoneBindingController getInstance() {
        if (instance == null) {
            instance = new PhoneBindingController();
        }
        return instance;
    }

    /** 13812345678 is shown as 138****5678. */
    public String formatPhone(String phone) {
        // Null becomes "", and text shorter than 7 characters passes unmasked. At exactly 7, e.g.
        // 1234567, the kept parts cover every character: 123****4567.
        if (phone == null || phone.length() < 7) return phone == null ? "" : phone;
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    public void enterBindingPhone(Context context) {
        // A default config opens the screen in bind mode with no ticket.
        BindPhoneActivity.enterActivity(context, new BindUiConfig());
    }
}
