/*
 * Tests UserPrefs and AccountConfig. Old tokens move once from the saver preferences into
 * AccountConfig, and address and phone binding are stored per signed-in user.
 */
package com.velnenex.account.prefs;

import static com.velnenex.account.AccountTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnenex.account.AccountTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Per-user stores and the one-time move of old tokens. */
@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest extends AccountTestSupport.WithServer {
    @Test
    public void oldTokensMoveOnceIntoTheUserConfig() {
        SharedPreferences saver = app().getSharedPreferences("saver", Context.MODE_PRIVATE);
        // An old token under key s2 of the saver file; getToken(2) below reads it back.
        saver.edit().putString("s2", "{\"uid\":\"wx-1\",\"access_token\":\"old\",\"unionid\":\"u1\"}").apply();
        AccountConfig config = AccountConfig.getInstance(app());
        // getInstance alone performs the move: no migrate call is made before these checks.
        assertEquals("wx-1", config.getToken(2).uid);
        assertEquals("old", config.getToken(2).token);
        assertFalse(saver.contains("s2"));
        assertTrue(UserPrefs.getInstance(app()).isUserMigrate());

        saver.edit().putString("s2", "{\"uid\":\"wx-2\"}").apply();
        // A second run after the migrate flag is set leaves the earlier token, so uid stays wx-1.
        LegacyTokenMigrator.getInstance().migrateLegacyTokens();
        assertEquals("wx-1", config.getToken(2).uid);
    }

    @Test
    public void configAndAddressAreKeptPerUser() {
        UserPrefs prefs = UserPrefs.getInstance(app());
        prefs.saveUser(5, "tokA");
        prefs.setUserAddress("A路");
        AccountConfig.getInstance(app()).setPhoneBinding("13800000071");
        // Switching to user 6 shows an empty address and binding rather than user 5's values.
        prefs.saveUser(6, "tokB");
        assertEquals("tokB", AccountConfig.getInstance(app()).getUserIdToken());
        assertEquals("", AccountConfig.getInstance(app()).getPhoneBinding());
        assertEquals("", prefs.getUserAddress());
        // Signing user 5 in again restores the values saved under that user.
        prefs.saveUser(5, "tokA");
        assertEquals("A路", prefs.getUserAddress());
        assertEquals("13800000071", AccountConfig.getInstance(app()).getPhoneBinding());
        assertTrue(prefs.isLoginToday());
    }
}
