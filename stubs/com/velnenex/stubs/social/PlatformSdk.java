// Stand-in for the WeChat / QQ / Sina sign-in SDKs (not served by any registry). No platform app answers here:
// an authorisation completes only with the data a test (or a developer) set for that platform, otherwise it is
// reported as cancelled.
package com.velnenex.stubs.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class PlatformSdk {
    private static final Map<String, Bundle> AUTH = new HashMap<String, Bundle>();
    private static final Map<String, Map<String, String>> INFO = new HashMap<String, Map<String, String>>();

    /** Data the platform answers to an authorisation (uid, openid, unionid, access_token). */
    public static synchronized void setAuthData(String platform, Bundle data) {
        AUTH.put(platform, data);
    }

    /** User info the platform answers (screen_name, gender ...). */
    public static synchronized void setUserInfo(String platform, Map<String, String> info) {
        INFO.put(platform, info);
    }

    public static synchronized void reset() {
        AUTH.clear();
        INFO.clear();
    }

    public static synchronized Bundle authorize(Activity activity, String platform) {
        Bundle data = AUTH.get(platform);
        return data == null ? null : new Bundle(data);
    }

    public static synchronized Map<String, String> getUserInfo(Activity activity, String platform) {
        Map<String, String> info = INFO.get(platform);
        return info == null ? null : new HashMap<String, String>(info);
    }

    /**
     * Empty in this stub, whereas the QQ and Sina SDKs need the activity result passed on to
     * deliver the sign-in outcome to their listeners.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
