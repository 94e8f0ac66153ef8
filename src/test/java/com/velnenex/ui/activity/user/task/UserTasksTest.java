/*
 * Runs the account tasks on a throwaway Robolectric Activity against a BackendServer that setUp
 * starts before each test and tearDown stops after it. Each test seeds users, or asks the server
 * for SMS codes and reads them back with lastSmsCode, then runs a task. It checks the result by
 * polling with waitFor until a condition holds. The conditions are the login state, the UserPrefs
 * and AccountConfig singletons on app(), the server's own records, a toast or an EventBus event.
 * Nothing is read straight after execute; every check that follows it waits first.
 */
package com.velnenex.ui.activity.user.task;

import static com.velnenex.account.AccountTestSupport.app;
import static com.velnenex.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velnenex.account.AccountTestSupport;
import com.velnenex.account.http.manager.AccountHttpManager;
import com.velnenex.account.http.manager.AccountManager;
import com.velnenex.account.prefs.AccountConfig;
import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.stubs.server.BackendServer;
import com.velnenex.ui.activity.my.binding.BindPhoneActivity;
import com.velnenex.ui.activity.my.binding.BindUiConfig;
import com.velnenex.ui.activity.user.controller.NicknameController;
import com.velnenex.ui.activity.user.login.LoginActivity;
import com.velnenex.ui.activity.user.login.model.Token;
import com.velnenex.ui.event.RefreshEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;


/** Password logins; bind / password / token tasks. */
@RunWith(RobolectricTestRunner.class)
public class UserTasksTest {
    /**
     * The server for the current test; seeded users and sent codes are read back through it.
     */
    private BackendServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = AccountTestSupport.start();
        // Built through setup() so it can act as each task's context; shadowOf(activity) later
        // reports what it started.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when a test fails, so the server is stopped on every path.
        AccountTestSupport.stop(server);
    }

    /**
     * The condition is NicknameController's logged-in check on the application context, the same
     * state the assertions read.
     */
    private static void waitLoggedIn() throws Exception {
        waitFor("login", () -> NicknameController.getInstance().isLoggedIn(app()));
    }

    @Test
    public void passwordLoginsRefuseAWrongPasswordAndStoreTheUser() throws Exception {
        // addUser returns the new account's id; the stored user id is compared with it after each
        // login.
        int uid = server.addUser("13800000051", "secret1", "密码");
        // A one-element array lets the anonymous callback set a flag that the waitFor lambda can
        // read, since captured locals must be effectively final.
        final boolean[] failed = {false};
        PasswordLoginTask wrong = new PasswordLoginTask(activity);
        wrong.setResultHandler(new SimpleLoginCallback() {
            @Override
            public void onFail(String message) {
                failed[0] = true;
            }
        });
        // secret2 differs from the seeded secret1, so the only way to finish the wait is for
        // onFail to be called.
        wrong.execute(new String[]{"13800000051", "secret2"});
        waitFor("refusal", () -> failed[0]);
        assertFalse(NicknameController.getInstance().isLoggedIn(app()));

        // No result handler is set, so success is judged only by the login state and the stored
        // id.
        new PasswordLoginTask(activity).execute(new String[]{"13800000051", "secret1"});
        waitLoggedIn();
        assertEquals(uid, UserPrefs.getInstance(app()).getUserId());

        // Stores user 0 with an empty token so that the next wait must be met by CodeLoginTask and
        // not by the login above.
        UserPrefs.getInstance(app()).saveUser(0, "");
        // Arguments are account, password and nation code; it must reach the same seeded uid.
        new CodeLoginTask(activity).execute(new String[]{"13800000051", "secret1", "86"});
        waitLoggedIn();
        assertEquals(uid, UserPrefs.getInstance(app()).getUserId());
    }

    @Test
    public void smsCheckToBindAPhoneAndTicketLoginOfAnotherUser() throws Exception {
        // The saved token makes the following requests come from the signed-in user "old".
        int old = server.addUser("13800000055", "secret1", "旧");
        UserPrefs.getInstance(app()).saveUser(old, server.tokenFor(old));
        // Counted before the check, so the assertion below can prove no account was made for the
        // phone.
        int users = server.userCount();
        // Asks for a code for the phone; lastSmsCode then reads it back from the server for the
        // task.
        AccountManager.getInstance().sendPhoneAuthCode(app(), "13800000056", 86, null);
        // Argument order here is phone, nation code, code, unlike ThirdBindTask below.
        new BindPhoneTask2(activity).execute(new String[]{"13800000056", "86", server.lastSmsCode("13800000056")});
        // started() yields the Intent that opened BindPhoneActivity; its "config" extra carries
        // the ticket of the passed check.
        Intent bind = AccountTestSupport.started(activity, BindPhoneActivity.class);
        assertFalse(((BindUiConfig) bind.getSerializableExtra("config")).ticket.isEmpty());
        assertEquals(users, server.userCount()); // the check made no account for the phone

        // The phone now belongs to an existing account, so the task below should log in as that
        // account.
        int other = server.addUser("13800000057", "secret1", "新");
        AccountManager.getInstance().sendPhoneAuthCode(app(), "13800000057", 86, null);
        // EventBus 2 calls onEventMainThread when a RefreshEvent is posted, and that is what ends
        // the wait below.
        EventBus.getDefault().register(new Refreshed());
        // Argument order is phone, code, nation code, an empty string and "false".
        new ThirdBindTask(activity).execute(new String[]{"13800000057", server.lastSmsCode("13800000057"), "86", "", "false"});
        waitFor("binding check", () -> Refreshed.seen);
        // The stored user moved from "old" to the phone's owner.
        assertEquals(other, UserPrefs.getInstance(app()).getUserId());
        assertEquals("13800000057", AccountConfig.getInstance(app()).getPhoneBinding()); // checked for the new user
    }

    /**
     * EventBus 2 finds this handler by its onEvent name prefix; the field is static and volatile
     * so the waitFor lambda sees the flag set on the delivering thread.
     */
    public static class Refreshed {
        static volatile boolean seen;

        public void onEventMainThread(RefreshEvent event) {
            seen = true;
        }
    }

    @Test
    public void tokenLoginBindAndPasswordChange() throws Exception {
        Token sina = new Token(1, "sina-uid-7", "sina-token", "微博用户", "");
        new TokenLoginTask(activity).execute(sina, 7200L);
        waitLoggedIn();
        // Kept so the phone binding below can be checked against this same account.
        final int uid = UserPrefs.getInstance(app()).getUserId();
        assertEquals("sina", UserPrefs.getInstance(app()).getUserLoginType());
        assertEquals("微博用户", UserPrefs.getInstance(app()).getMyName()); // the platform's nickname

        final Token qq = new Token(4, "qq-open-9", "qq-token", "QQ用户", "");
        // The bind is done once AccountConfig holds "qq-open-9" under 4, the same int passed to
        // this Token.
        new BindAccountTask(activity, qq).execute();
        waitFor("bound", () -> "qq-open-9".equals(AccountConfig.getInstance(app()).getToken(4).uid));

        // BindPhoneTask takes its input from fields, so phone, verifyCode and codeType must be set
        // before execute.
        BindPhoneTask bindPhone = new BindPhoneTask(activity);
        // The code must have been sent, or lastSmsCode below would have nothing to return.
        assertTrue(AccountHttpManager.isSuccess(
                AccountManager.getInstance().sendPhoneAuthCode(app(), "13800000052", 86, null)));
        bindPhone.phone = "13800000052";
        bindPhone.verifyCode = server.lastSmsCode("13800000052");
        bindPhone.codeType = 86;
        bindPhone.execute();
        // Success shows on the server as a user holding the phone.
        waitFor("phone bound", () -> server.user("13800000052") != null);
        // That user has to be the token-login user, which proves the phone was bound and no new
        // account was made.
        assertEquals(uid, server.user("13800000052").get("id").getAsInt());

        // A new code is requested, so the code read next is the one from this request and not the
        // binding code.
        AccountManager.getInstance().sendAccountCode(app(), "13800000052", 86, null);
        ChangePasswordTask change = new ChangePasswordTask(activity);
        // Order: code, phone, new password, nation code.
        change.setParams(server.lastSmsCode("13800000052"), "13800000052", "changed9", 86);
        change.execute();
        waitFor("password changed", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // Robolectric hands back the next started activity not yet taken, here LoginActivity
        // opened after the change.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A login with changed9 proves the server now holds the new password.
        assertTrue(AccountHttpManager.isLoginSuccess(AccountManager.getInstance()
                .loginWithNationCode(false, app(), "13800000052", "changed9", "86")));
    }
}
