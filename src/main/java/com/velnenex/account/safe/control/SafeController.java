/*
 * Decides from a login answer's error code whether SMS confirmation is needed, and opens the
 * validation screen when it is. verify is the single entry point. It reads only the result code
 * through AccountHttpManager.hasErrorCode, so a successful answer never triggers it.
 */
package com.velnenex.account.safe.control;

import android.content.Context;

import com.velnenex.account.http.manager.AccountHttpManager;
import com.velnenex.account.safe.bean.SafeRequest;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.ui.activity.my.myprofile.accountsafe.SendSmsValidateActivity;

/**
 * The safety check of a login answer. When the server wants the phone confirmed by SMS first
 * (11000111 unknown device, 11000112 account reported stolen) it opens the SMS validation screen
 * and returns true: the caller then does nothing more. Otherwise it returns false.
 */
public class SafeController {
    public static final int CODE_DOUBTFUL = 11000111;
    public static final int CODE_STOLEN = 11000112;
    private static SafeController instance;

    public static synchronized SafeController getInstance() {
        if (instance == null) {
            instance = new SafeController();
        }
        return instance;
    }

    public boolean verify(Context context, SafeRequest request, HttpResult result) {
        // Both flags are passed on, so the screen knows which of the two cases it is handling.
        boolean doubtful = AccountHttpManager.hasErrorCode(result, CODE_DOUBTFUL);
        boolean stolen = AccountHttpManager.hasErrorCode(result, CODE_STOLEN);
        if (!doubtful && !stolen) {
            return false;
        }
        // A missing request or account opens the screen with an empty phone.
        String phone = request == null || request.account == null ? "" : request.account;
        SendSmsValidateActivity.enterActivity(context, phone, doubtful, stolen);
        return true;
    }
}
