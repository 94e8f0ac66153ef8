/*
 * A singleton on the application context whose refresh and migrateBinding both end in
 * checkBinding. That method fetches account info on an AsyncTask and copies the phone, the nation
 * code and, when present, the main account into AccountConfig. It then calls the optional callback
 * on the main thread.
 */
package com.velnenex.ui.activity.my.binding;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.velnenex.account.http.manager.AccountHttpManager;
import com.velnenex.account.http.manager.AccountManager;
import com.velnenex.account.prefs.AccountConfig;
import com.velnenex.framework.ui.common.ActionCallback;
import com.velnenex.sdk.common.http.HttpResult;

import org.json.JSONObject;

/** Reloads which phone and which third-party account the user has bound (account info). */
public class BindingHelper {
    private static BindingHelper instance;
    private final Context context;

    /**
     * Only the application context is kept, so the static instance never pins an activity.
     */
    private BindingHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; later calls ignore
     * their context.
     */
    public static synchronized BindingHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BindingHelper(context);
        }
        return instance;
    }

    /** Moves the binding of an older version: the same as a check. */
    public void migrateBinding(Context context, ActionCallback callback) {
        checkBinding(context, callback);
    }

    public void refresh() {
        checkBinding(context, null);
    }

    /**
     * Starts once the caller's current main-thread work is done, so a login handled there (its
     * token saved after this call) is the user checked.
     */
    public void checkBinding(Context c, final ActionCallback callback) {
        final Context app = c.getApplicationContext();
        final AsyncTask<Void, Void, HttpResult> task = new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... voids) {
                return AccountManager.getInstance().fetchAccountInfo(app);
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                if (AccountHttpManager.isSuccess(result)) {
                    try {
                        JSONObject data = new JSONObject(AccountHttpManager.getData(result));
                        AccountConfig config = AccountConfig.getInstance(app);
                        // optString returns "" for a missing key, so an answer without phone or
                        // nation_code clears the stored value. main_account, by contrast, is
                        // written only when present.
                        config.setPhoneBinding(data.optString("phone"));
                        config.setPhoneBindingNationCode(data.optString("nation_code"));
                        if (data.has("main_account")) {
                            config.setMainAccount(data.optString("main_account"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (callback != null) callback.onComplete();
            }
        };
        // Posting defers execute to a later main-thread message. AsyncTask must also be started
        // from the main thread, and posting ensures this for background callers.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        });
    }
}
