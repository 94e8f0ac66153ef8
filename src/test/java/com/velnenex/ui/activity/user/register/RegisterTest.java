/*
 * Drives registration against the BackendServer from WithServer. The e-mail test first proves that
 * bad input is refused locally, shown by the server's unchanged user count, then registers and
 * checks the stored name and login type. The phone test sends codes repeatedly until a captcha
 * dialog appears, answers it with the server's captcha, and then registers with the SMS code.
 */
package com.velnenex.ui.activity.user.register;

import static com.velnenex.account.AccountTestSupport.app;
import static com.velnenex.account.AccountTestSupport.find;
import static com.velnenex.account.AccountTestSupport.started;
import static com.velnenex.account.AccountTestSupport.type;
import static com.velnenex.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.velnenex.account.AccountTestSupport;
import com.velnenex.account.R;
import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.ui.activity.user.controller.NicknameController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** E-mail registration, phone registration with the captcha path. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AccountTestSupport.WithServer {
    @Test
    public void emailRegistrationChecksInputThenRegisters() throws Exception {
        final RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Number of users before any attempt; refused input must leave it unchanged.
        int users = server.userCount();
        type(screen, R.id.login_et_email, "not-an-email");
        type(screen, R.id.login_et_password, "abc123");
        screen.findViewById(R.id.login_btn_finish).performClick();
        // A malformed e-mail is refused with a toast before any request.
        assertEquals("邮箱格式错误~", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.login_et_email, "flow@example.com");
        type(screen, R.id.login_et_password, "abc");
        screen.findViewById(R.id.login_btn_finish).performClick();
        // A three-character password is refused; the allowed length is 6 to 16.
        assertEquals("密码位数为6-16位哟~", ShadowToast.getTextOfLatestToast());
        // Gives any stray request time to reach the server before the count is compared.
        Thread.sleep(200);
        assertEquals(users, server.userCount());

        type(screen, R.id.login_et_password, "abc123");
        type(screen, R.id.login_et_nickname, "邮箱用户");
        screen.findViewById(R.id.login_btn_finish).performClick();
        waitFor("registration", () -> screen.isFinishing());
        assertEquals("邮箱用户", server.user("flow@example.com").get("screen_name").getAsString());
        assertTrue(NicknameController.getInstance().isLoggedIn(app()));
        // Registration signs the new user in with login type email.
        assertEquals("email", UserPrefs.getInstance(app()).getUserLoginType());
    }

    @Test
    public void phoneRegistrationAsksCaptchaAfterRepeatedCodes() throws Exception {
        final String phone = "13800000021";
        final RegisterPhoneActivity screen = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
        type(screen, R.id.ed_phone_code, phone);
        // Clicks 0, 1 and 2 each open the code screen; click 3 opens the captcha dialog instead.
        for (int i = 0; i < 4; i++) {
            screen.findViewById(R.id.edit_btn_login).performClick();
            if (i < 3) started(screen, RegisterPhoneCodeActivity.class);
        }
        waitFor("captcha dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog captcha = ShadowAlertDialog.getLatestAlertDialog();
        // The captcha the server issued for this phone is typed into the view find returns.
        find(captcha.getWindow().getDecorView(), null).setText(server.lastCaptcha(phone));
        // A correct captcha lets the code screen open.
        captcha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = started(screen, RegisterPhoneCodeActivity.class);

        final RegisterPhoneCodeActivity codeScreen =
                Robolectric.buildActivity(RegisterPhoneCodeActivity.class, next).setup().get();
        // Registers with the SMS code the server recorded and a valid password.
        type(codeScreen, R.id.ed_register_code, server.lastSmsCode(phone));
        type(codeScreen, R.id.ed_register_password, "pass1234");
        codeScreen.findViewById(R.id.btn_register_submit).performClick();
        waitFor("registered", () -> codeScreen.isFinishing());
        // The new phone user is signed in locally with login type phone.
        assertEquals(server.user(phone).get("id").getAsInt(), UserPrefs.getInstance(app()).getUserId());
        assertEquals("phone", UserPrefs.getInstance(app()).getUserLoginType());
    }
}
