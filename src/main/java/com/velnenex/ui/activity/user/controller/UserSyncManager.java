/*
 * Pushes profile changes to the server and pulls the current profile back. syncNickname sends one
 * screen_name in the background and reports to a SyncCallback on the main thread. syncData, which
 * runs only when the user is logged in, starts UserDataController's upload and also fetches the
 * user, storing it through UserController. The instance is registered on EventBus only while an
 * upload is pending, and onEventMainThread unregisters it when the UserDataResult arrives.
 */
package com.velnenex.ui.activity.user.controller;

import android.content.Context;
import android.os.AsyncTask;

import com.velnenex.account.http.manager.AccountHttpManager;
import com.velnenex.account.http.manager.AccountManager;
import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.menstrualcycle.data.UserInfoCache;
import com.velnenex.menstrualcycle.ui.setting.UserDataController;
import com.velnenex.menstrualcycle.ui.setting.UserDataResult;
import com.velnenex.period.base.e.ApiEndpoint;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.sdk.common.http.JsonRequestBody;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/** Sends profile changes of the signed-in user to the server (/me). */
public class UserSyncManager {
    private static UserSyncManager instance;

    /**
     * A lazily created singleton, so the EventBus registration and unregistration both act on this
     * one instance.
     */
    public static synchronized UserSyncManager getInstance() {
        if (instance == null) {
            instance = new UserSyncManager();
        }
        return instance;
    }

    /**
     * Both methods are called from onPostExecute, on the main thread.
     */
    public interface SyncCallback {
        void onFail(HttpResult result);

        void onSuccess(String msg);
    }

    public void syncNickname(final SyncCallback callback, final String nickname) {
        final Context context = AppContextHolder.getContext();
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... voids) {
                try {
                    // The same JSON text goes into the request body and into buildParamRequest.
                    JSONObject body = new JSONObject();
                    body.put("screen_name", nickname);
                    AccountManager manager = AccountManager.getInstance();
                    return manager.request(ApiEndpoint.USER_PROFILE_EDIT.getUrl(),
                            ApiEndpoint.USER_PROFILE_EDIT.getMethod(),
                            new JsonRequestBody(body.toString(), null),
                            manager.buildParamRequest(context, body.toString(), false));
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure while building or sending the request yields null, which
                    // onPostExecute reports as a failure with an empty HttpResult, so onFail never
                    // receives null.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                if (AccountHttpManager.isSuccess(result)) {
                    // On success the callback gets the data text of the answer.
                    callback.onSuccess(AccountHttpManager.getData(result));
                } else {
                    callback.onFail(result == null ? new HttpResult() : result);
                }
            }
        }.execute();
    }

    /**
     * Uploads a pending profile change (a failure's error is shown), then fetches the profile (/me)
     * and stores it locally.
     */
    public void syncData() {
        final Context context = AppContextHolder.getContext();
        if (!NicknameController.getInstance().isLoggedIn(context)) return;
        // Registers only while the local data is not yet uploaded, and the isRegistered check
        // keeps the same subscriber from being registered twice.
        if (!UserInfoCache.getInstance(context).isUploaded() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The fetch below does not wait for the result event of this upload.
        UserDataController.getInstance().syncUserData();
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... voids) {
                return AccountManager.getInstance().fetchUserInfo(context);
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                try {
                    // Only a successful answer is parsed; a data text that is not JSON is logged
                    // and dropped, and the stored values stay as they were.
                    if (AccountHttpManager.isSuccess(result)) {
                        UserController.getInstance().saveUserInfo(
                                new JSONObject(AccountHttpManager.getData(result)), context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /** The outcome of the upload that syncData started. */
    public void onEventMainThread(UserDataResult result) {
        // Unregisters on the first result, so this instance gets later UserDataResult events only
        // after syncData registers it again.
        EventBus.getDefault().unregister(this);
        if (!result.success) {
            // Only a failure is shown; a success passes silently.
            result.showError();
        }
    }
}
