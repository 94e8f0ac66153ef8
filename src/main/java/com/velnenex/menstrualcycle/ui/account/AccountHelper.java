/*
 * Logs the user out in two phases. The server request runs on a new thread named "logout", which
 * keeps the network call off the main thread. Only after requestApi returns is the local sign-out
 * posted to the main looper. There the saved user is reset to id 0, the global login flag is
 * cleared, the calendar is told to switch accounts, and home is started.
 */
package com.velnenex.menstrualcycle.ui.account;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meiyou.framework.summer.ProtocolInterpreter;
import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.menstrualcycle.application.McApplication;
import com.velnenex.menstrualcycle.protocol.CalendarRouterMainStub;
import com.velnenex.menstrualcycle.ui.HomeActivity;
import com.velnenex.period.base.e.ApiEndpoint;
import com.velnenex.period.base.manager.McManager;
import com.velnenex.sdk.common.http.HttpResult;

import java.util.HashMap;

/**
 * Logging out: the server is told (ApiEndpoint.LOGOUT, in the background), then the signed-in
 * user is cleared locally, the calendar switches to the signed-out data and home opens.
 */
public class AccountHelper {

    public static void logout(Activity activity) {
        // The application context is captured so the posted work does not rely on the activity
        // still being alive after the request returns.
        final Context context = activity.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // the request carries the user's token, so the user is cleared after it
                new LogoutManager().logout();
                // This runs whether or not the request succeeded, since the HttpResult returned by
                // logout() is not checked.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        UserPrefs.getInstance(context).saveUser(0, "");
                        McApplication.isLogin = false;
                        ProtocolInterpreter.getDefault().create(CalendarRouterMainStub.class).switchAccount();
                        context.startActivity(HomeActivity.getHomeIntent());
                    }
                });
            }
        }, "logout").start();
    }

    /**
     * Sends the logout endpoint through McManager.requestApi with an empty parameter map and
     * passes back its HttpResult.
     */
    static class LogoutManager extends McManager {
        HttpResult logout() {
            return requestApi(ApiEndpoint.LOGOUT, new HashMap<String, Object>());
        }
    }
}
