/*
 * Drives the account-safety screens against a BackendServer: changing the bound phone through two
 * SMS confirmations, forwarding a doubtful device with no phone to binding, and resetting a stolen
 * account. Each test starts a server holding one user and signs that user in locally before it
 * runs. Screens are chained by building each next activity from the Intent the previous one
 * started, and SMS codes are read back from the server after a bounded wait.
 */
package com.velnenex.ui.activity.my.myprofile.accountsafe;

import static com.velnenex.account.AccountTestSupport.app;
import static com.velnenex.account.AccountTestSupport.started;
import static com.velnenex.account.AccountTestSupport.type;
import static com.velnenex.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.velnenex.account.AccountTestSupport;
import com.velnenex.account.R;
import com.velnenex.account.http.manager.AccountHttpManager;
import com.velnenex.account.http.manager.AccountManager;
import com.velnenex.account.prefs.AccountConfig;
import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.stubs.server.BackendServer;
import com.velnenex.ui.activity.my.binding.BindPhoneActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** Change the bound phone through SMS validation; the stolen-account mode. */
@RunWith(RobolectricTestRunner.class)
public class AccountSafeTest {
    private static final String PHONE = "13800000041";
    private BackendServer server;
    /**
     * The id the server gave the test user, later compared with what the client stores.
     */
    private int uid;

    @Before
    public void setUp() throws Exception {
        server = AccountTestSupport.start();
        uid = server.addUser(PHONE, "secret1", "安全");
        // Saving the user with a server-issued token signs the test in as that account.
        UserPrefs.getInstance(app()).saveUser(uid, server.tokenFor(uid));
    }

    @After
    public void tearDown() {
        AccountTestSupport.stop(server);
    }

    @Test
    public void boundPhoneIsChangedAfterTheOldOneIsConfirmed() throws Exception {
        Intent intent = new Intent(app(), ChangePhoneActivity.class).putExtra("phone", PHONE);
        ChangePhoneActivity ask = Robolectric.buildActivity(ChangePhoneActivity.class, intent).setup().get();
        // Confirming on ChangePhoneActivity must lead to SMS validation of the old phone.
        ask.findViewById(R.id.btn_yes).performClick();
        // The Intent the screen started builds the next activity, so its extras carry over.
        Intent validate = started(ask, SendSmsValidateActivity.class);

        final SendSmsValidateActivity sms = Robolectric.buildActivity(SendSmsValidateActivity.class, validate).setup().get();
        sms.findViewById(R.id.btn_afresh).performClick();
        // Sending is asynchronous, so the test polls the server until a code is recorded for the
        // phone.
        waitFor("code sent", () -> server.lastSmsCode(PHONE) != null);
        type(sms, R.id.ed_code, server.lastSmsCode(PHONE));
        sms.findViewById(R.id.btn_yes).performClick();
        Intent bind = started(sms, BindPhoneActivity.class);

        final BindPhoneActivity bindScreen = Robolectric.buildActivity(BindPhoneActivity.class, bind).setup().get();
        type(bindScreen, R.id.ed_bind_phone, "13900000042");
        bindScreen.findViewById(R.id.btn_bind_send_code).performClick();
        waitFor("new code", () -> server.lastSmsCode("13900000042") != null);
        type(bindScreen, R.id.ed_bind_code, server.lastSmsCode("13900000042"));
        bindScreen.findViewById(R.id.btn_bind_submit).performClick();
        waitFor("bound", () -> bindScreen.isFinishing());
        // The new phone now maps to the same user id, and the old phone finds no user.
        assertEquals(uid, server.user("13900000042").get("id").getAsInt());
        assertNull(server.user(PHONE));
        // The client's local binding must follow the server's change.
        assertEquals("13900000042", AccountConfig.getInstance(app()).getPhoneBinding());
    }

    @Test
    public void doubtfulDeviceWithoutABoundPhoneGoesToBinding() throws Exception {
        // Type 2 with no phone extra: with nothing to validate, the screen goes straight to
        // binding.
        Intent intent = new Intent(app(), SendSmsValidateActivity.class).putExtra("type", 2);
        SendSmsValidateActivity sms = Robolectric.buildActivity(SendSmsValidateActivity.class, intent).setup().get();
        started(sms, BindPhoneActivity.class);
        assertTrue(sms.isFinishing());
    }

    @Test
    public void stolenAccountGetsANewPasswordAndToken() throws Exception {
        // Replaces the saved session with user 0, so the uid asserted later can only come from the
        // reset.
        UserPrefs.getInstance(app()).saveUser(0, "");
        Intent intent = new Intent(app(), SendSmsValidateActivity.class)
                .putExtra("phone", PHONE).putExtra("type", 1); // the protocol's stolen-account type
        final SendSmsValidateActivity sms = Robolectric.buildActivity(SendSmsValidateActivity.class, intent).setup().get();
        // In this mode the screen also shows a new-password field.
        assertEquals(View.VISIBLE, sms.findViewById(R.id.rl_password).getVisibility());
        sms.findViewById(R.id.btn_afresh).performClick();
        waitFor("code sent", () -> server.lastSmsCode(PHONE) != null);
        type(sms, R.id.ed_code, server.lastSmsCode(PHONE));
        type(sms, R.id.ed_password, "newpass1");
        sms.findViewById(R.id.btn_yes).performClick();
        waitFor("reset", () -> sms.isFinishing());
        // After the reset the stored user is the owner of PHONE again.
        assertEquals(uid, UserPrefs.getInstance(app()).getUserId());
        // A user-info call that succeeds and returns the same id shows the newly stored token is
        // accepted by the server.
        HttpResult me = AccountManager.getInstance().fetchUserInfo(app());
        assertEquals(uid, new JSONObject(AccountHttpManager.getData(me)).getInt("id"));
    }
}
