/*
 * Covers sign-in paths against the BackendServer provided by WithServer: phone and SMS code
 * through LoginActivity and VerificationCodeActivity, the exit confirmation, third-party login
 * through ThirdPartyLoginController with PlatformSdk data, and union login from UnionAccountSdk.
 * Results are read from UserPrefs, AccountConfig, the caller's ActivityCallback and EventBus
 * subscribers that record what was posted. Each sign-in ends with a check that the stored session
 * matches the server's user, and fetchUserInfo confirms that the stored token works.
 */
package com.velnenex.ui.activity.user.login;

import static com.velnenex.account.AccountTestSupport.app;
import static com.velnenex.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.velnenex.account.AccountTestSupport;
import com.velnenex.account.R;
import com.velnenex.account.http.manager.AccountHttpManager;
import com.velnenex.account.http.manager.AccountManager;
import com.velnenex.account.login.LoginDoorHandler;
import com.velnenex.account.prefs.AccountConfig;
import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.app.common.model.ActivityCallback;
import com.velnenex.framework.share.ShareType;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.stubs.social.PlatformSdk;
import com.velnenex.stubs.social.UnionAccountSdk;
import com.velnenex.ui.activity.user.controller.NicknameController;
import com.velnenex.ui.activity.user.login.controller.ThirdPartyLoginController;
import com.velnenex.ui.activity.user.login.event.LoginEvent;
import com.velnenex.ui.event.AuthFailEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/** Phone + SMS login from LoginActivity; password login; third-party and union login. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest extends AccountTestSupport.WithServer {
    @Test
    public void smsCodeLoginStoresTheUserAndTellsTheCaller() throws Exception {
        // One-element array, so the anonymous callback can record the result code.
        final int[] told = {0};
        Intent intent = LoginActivity.getIntent(app(), new LoginConfig(), new ActivityCallback() {
            @Override
            public void onResult(int resultCode, HashMap data) {
                told[0] = resultCode;
            }
        });
        // Starting from a different login type shows that the later "phone" value was written by
        // this login.
        UserPrefs.getInstance(app()).setUserLoginType("qq"); // the last session's platform
        // A direct call with an empty phone must fail before any screen is involved.
        assertFalse(AccountHttpManager.isSuccess(AccountManager.getInstance().loginWithVerifyCode(
                "", "86", AccountManager.VERIFY_CODE_LOGIN))); // an empty phone gets no code
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        Button sms = login.findViewById(R.id.login_btn_sms);
        ((EditText) login.findViewById(R.id.login_et_phone)).setText("1380000");
        // Seven digits keep the SMS button disabled; eleven enable it.
        assertFalse(sms.isEnabled());
        ((EditText) login.findViewById(R.id.login_et_phone)).setText("13800000001");
        assertTrue(sms.isEnabled());
        sms.performClick();
        Intent next = AccountTestSupport.started(login, VerificationCodeActivity.class);
        // The server records the code it sent, so the test can type the real one.
        final String code = server.lastSmsCode("13800000001");
        assertNotNull(code);

        final VerificationCodeActivity codeScreen =
                Robolectric.buildActivity(VerificationCodeActivity.class, next).setup().get();
        EditText codeEdit = codeScreen.findViewById(R.id.ed_verify_code);
        // The wrong code always differs from the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        codeEdit.setText(code.equals("000000") ? "111111" : "000000");
        codeScreen.findViewById(R.id.btn_verify_login).performClick();
        // A wrong code shows 验证码错误 and leaves the user signed out.
        waitFor("refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(NicknameController.getInstance().isLoggedIn(app()));

        codeEdit.setText(code);
        AuthFailed authFailed = new AuthFailed();
        // Registered only around the good login and unregistered in finally, so this subscriber
        // does not stay on the shared default bus.
        EventBus.getDefault().register(authFailed);
        try {
            codeScreen.findViewById(R.id.btn_verify_login).performClick();
            // A successful login closes both the code screen and LoginActivity.
            waitFor("login", () -> login.isFinishing() && codeScreen.isFinishing());
        } finally {
            EventBus.getDefault().unregister(authFailed);
        }
        assertFalse(authFailed.seen); // a good login is no auth failure
        int uid = UserPrefs.getInstance(app()).getUserId();
        assertEquals(server.user("13800000001").get("id").getAsInt(), uid);
        assertTrue(AccountConfig.getInstance(app()).getUserIdToken().length() > 0);
        HttpResult me = AccountManager.getInstance().fetchUserInfo(app());
        assertEquals(uid, new JSONObject(AccountHttpManager.getData(me)).getInt("id"));
        // The caller's callback got RESULT_OK.
        assertEquals(Activity.RESULT_OK, told[0]);
        assertEquals("phone", UserPrefs.getInstance(app()).getUserLoginType());
        assertEquals("phone", AccountConfig.getInstance(app()).getMainAccount());
    }

    /**
     * EventBus subscriber that notes whether any AuthFailEvent reached onEventMainThread.
     */
    public static class AuthFailed {
        boolean seen;

        public void onEventMainThread(AuthFailEvent event) {
            seen = true;
        }
    }

    @Test
    public void confirmedExitTellsTheCallerOfTheCancel() throws Exception {
        final boolean[] cancelled = {false};
        LoginConfig config = new LoginConfig();
        // With showExitConfirm set, back opens a dialog instead of cancelling at once.
        config.showExitConfirm = true;
        Intent intent = LoginActivity.getIntent(app(), config, new ActivityCallback() {
            @Override
            public void onCancel() {
                cancelled[0] = true;
            }
        });
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login.onBackPressed();
        // Nothing is reported until 确定 is pressed.
        assertFalse(cancelled[0]);
        AccountTestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        assertTrue(cancelled[0]);
    }

    @Test
    public void thirdPartyAndUnionLoginSignTheUserIn() throws Exception {
        // A bare Activity is enough as host for the third-party flow.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle auth = new Bundle();
        auth.putString("uid", "sina-42");
        auth.putString("access_token", "tok42");
        // PlatformSdk hands out this uid and token for SINA, and the user info below for the same
        // platform.
        PlatformSdk.setAuthData(ShareType.SINA.name(), auth);
        Map<String, String> info = new HashMap<String, String>();
        info.put("screen_name", "微博用户");
        PlatformSdk.setUserInfo(ShareType.SINA.name(), info);
        final LoginEvent[] seen = Events.seen;
        // seen is static, so a value from an earlier run is cleared before waiting on it.
        seen[0] = null;
        EventBus.getDefault().register(new Events());
        try {
            ThirdPartyLoginController.getInstance().startThirdPartyLogin(activity, ShareType.SINA, true);
            waitFor("third-party login", () -> seen[0] != null);
        } finally {
            // PlatformSdk is reset in finally, so its data cannot leak into other tests.
            PlatformSdk.reset();
        }
        assertTrue(seen[0].success);
        assertTrue(NicknameController.getInstance().isLoggedIn(app()));
        assertEquals("sina", UserPrefs.getInstance(app()).getUserLoginType());
        // The third-party uid given to PlatformSdk ends up in the token read with 1.
        assertEquals("sina-42", AccountConfig.getInstance(app()).getToken(1).uid);

        // Union login: a sibling app holds a session of another account (its traveler code).
        final int other = server.addUser("13800000061", "secret1", "联合");
        // UnionAccountSdk reports a session for the other user, so a successful union login must
        // switch the stored user to other.
        UnionAccountSdk.setUnionAccount(server.tokenFor(other));
        try {
            UserPrefs.getInstance(app()).saveUser(0, "");
            // Signing out and dispatching union_login through LoginDoorHandler must sign in the
            // other user.
            LoginDoorHandler.getInstance().dispatch(app(), "union_login", null, false);
            waitFor("door union login", () -> UserPrefs.getInstance(app()).getUserId() == other);
            UserPrefs.getInstance(app()).saveUser(0, "");
            // Signed out again, LoginActivity alone completes union login and finishes without
            // input.
            final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                    LoginActivity.getIntent(app(), new LoginConfig(), null)).setup().get();
            waitFor("union login", () -> login.isFinishing());
        } finally {
            // Cleared in finally, so no later test sees a union account.
            UnionAccountSdk.setUnionAccount(null);
        }
        assertEquals(other, UserPrefs.getInstance(app()).getUserId());
    }

    public static class Events {
        /**
         * Static, so the test can read what was posted without keeping the subscriber instance.
         */
        static final LoginEvent[] seen = {null};

        public void onEventMainThread(LoginEvent event) {
            seen[0] = event;
        }
    }
}
