/*
 * Bundles an SMS code answer with its success flag, computed once at construction from the same
 * result so the two always agree.
 */
package com.velnenex.ui.activity.user.login.event;

import com.velnenex.account.http.manager.AccountHttpManager;
import com.velnenex.sdk.common.http.HttpResult;

/** Posted when a login SMS code was requested. */
public class PhoneCodeEvent {
    public boolean success;
    public HttpResult result;

    public PhoneCodeEvent(HttpResult result) {
        this.result = result;
        this.success = AccountHttpManager.isSuccess(result);
    }
}
