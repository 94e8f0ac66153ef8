/*
 * Moves tokens from the old saver preferences into Token objects and schedules a one-time binding
 * migration. migrateLegacyTokens runs once, gated by the user_migrate flag in UserPrefs.
 * scheduleBindingMigration is gated by the hasMigrate flag in PrefsStore. Both use the application
 * context captured by getInstance.
 */
package com.velnenex.account.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velnenex.framework.storage.PrefsStore;
import com.velnenex.framework.ui.base.LgApplication;
import com.velnenex.ui.activity.my.binding.BindingHelper;
import com.velnenex.ui.activity.user.controller.NicknameController;
import com.velnenex.ui.activity.user.login.model.Token;

public class LegacyTokenMigrator {
    private static LegacyTokenMigrator instance;
    /**
     * Set only inside getInstance, so the methods expect getInstance to have been called first.
     */
    private static Context appContext;

    public static LegacyTokenMigrator getInstance() {
        if (instance == null) {
            appContext = LgApplication.getContext();
            instance = new LegacyTokenMigrator();
        }
        return instance;
    }

    public void scheduleBindingMigration() {
        boolean hasOldToken = NicknameController.getInstance().isLoggedIn(appContext);
        boolean hasMigrated = PrefsStore.getBoolean(appContext, "hasMigrate", false);
        if (hasOldToken && !hasMigrated) {
            // new Handler() binds to the calling thread's Looper, so this must be called on a
            // thread that has one; the task runs after 5000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BindingHelper.getInstance(appContext).migrateBinding(appContext, null);
                    // The flag is set only after migrateBinding returns, so if the process ends
                    // before the delay, a later call schedules the work again.
                    PrefsStore.putBoolean(appContext, "hasMigrate", true);
                }
            }, 5000);
        }
    }

    public void migrateLegacyTokens() {
        UserPrefs prefs = UserPrefs.getInstance(appContext);
        if (!prefs.isUserMigrate()) {
            // Reads the old entries s2, s4 and s1, and each id becomes the type of its new token.
            int[] tokenIds = {2, 4, 1};
            for (int id : tokenIds) {
                migrateToken(id);
            }
            // Set even if some ids failed, because migrateToken logs and swallows its exceptions,
            // so failed ids are not retried.
            prefs.setUserMigrate(true);
        }
    }

    private void migrateToken(int id) {
        try {
            Token token = new Token();
            SharedPreferences pref = appContext.getSharedPreferences("saver", Context.MODE_PRIVATE);
            String oldTokenJson = pref.getString("s" + id, "");
            // Empty or missing entries are skipped; an old entry is removed only after save
            // returns, so a parse failure leaves it in place.
            if (!TextUtils.isEmpty(oldTokenJson)) {
                Token.TokenOld old = JSON.parseObject(oldTokenJson, Token.TokenOld.class);
                token = copyTokenFields(token, old);
                token.type = id;
                token.save(appContext);
                pref.edit().remove("s" + id).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps expires_in to expires and access_token to token; the other fields keep their names.
     */
    private static Token copyTokenFields(Token token, Token.TokenOld old) {
        token.uid = old.uid;
        token.expires = old.expires_in;
        token.gender = old.gender;
        token.name = old.name;
        token.token = old.access_token;
        token.unionid = old.unionid;
        return token;
    }
}
