/*
 * Drives NicknameActivity and ContactWayActivity against a BackendServer that holds one signed-in
 * user. The nickname test first collides with another user's name, then saves a free one. The
 * address test walks through the zip-code check, the unsaved-changes prompt, region picker preview
 * and cancel behaviour, and finally a save whose results are checked both on the server and in
 * UserPrefs. Main-looper idling makes the dialog work run before each assertion.
 */
package com.velnenex.ui.activity.user;

import static com.velnenex.account.AccountTestSupport.app;
import static com.velnenex.account.AccountTestSupport.find;
import static com.velnenex.account.AccountTestSupport.type;
import static com.velnenex.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.velnenex.account.AccountTestSupport;
import com.velnenex.account.R;
import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.framework.ui.widgets.dialog.ConfirmDialog;
import com.velnenex.stubs.server.BackendServer;
import com.velnenex.ui.widget.picker.RegionPickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Nickname, shipping address. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AccountTestSupport.start();
        // This user starts with the name 旧昵称, which the first save must leave untouched.
        int uid = server.addUser("13800000031", "secret1", "旧昵称");
        UserPrefs.getInstance(app()).saveUser(uid, server.tokenFor(uid));
    }

    @After
    public void tearDown() {
        AccountTestSupport.stop(server);
    }

    @Test
    public void nicknameIsSavedOrATakenOneOffersAnother() throws Exception {
        // A second user already holds 小红, so choosing it must be refused.
        server.addUser("13800000032", "secret1", "小红");
        final NicknameActivity screen = Robolectric.buildActivity(NicknameActivity.class,
                NicknameActivity.enterIntent(app(), "旧昵称", false)).setup().get();
        EditText edit = screen.findViewById(R.id.editNickname);
        edit.setText("小红");
        screen.findViewById(R.id.btnSave).performClick();
        // A taken name shows a ConfirmDialog, and the server name stays as it was.
        waitFor("taken prompt", () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertEquals("旧昵称", server.user("13800000031").get("screen_name").getAsString());

        edit.setText("新昵称");
        screen.findViewById(R.id.btnSave).performClick();
        // A free name saves and closes the screen.
        waitFor("saved", () -> screen.isFinishing());
        assertEquals("新昵称", server.user("13800000031").get("screen_name").getAsString());
        // The saved name is also written to UserPrefs.
        assertEquals("新昵称", UserPrefs.getInstance(app()).getMyName());
    }

    @Test
    public void addressIsCheckedPickedPromptedAndSaved() throws Exception {
        final ContactWayActivity screen = Robolectric.buildActivity(ContactWayActivity.class,
                ContactWayActivity.getNotifyIntent(app())).setup().get();
        type(screen, R.id.et_address_target_name, "张三");
        type(screen, R.id.et_address_detail, "天河路1号");
        // A four-digit zip code is rejected on save with the toast below; its text, leading space
        // included, must match exactly.
        type(screen, R.id.et_address_zipcode, "5106");
        type(screen, R.id.et_address_phone_number, "13800000031");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals(" 请输入正确的收货人邮编哦~", ShadowToast.getTextOfLatestToast());
        // Six digits make the zip code valid for the final save.
        type(screen, R.id.et_address_zipcode, "510630");

        // Going back with unsaved input opens a ConfirmDialog and leaves the screen open.
        screen.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
        // Dismissed, so the test can go on editing.
        ShadowDialog.getLatestDialog().dismiss();

        TextView region = screen.findViewById(R.id.tv_shengshiqu_content);
        screen.findViewById(R.id.rl_shengshiqu).performClick();
        // Runs the work posted to the main looper, so the picker and the region text are up to
        // date.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Opening the picker already shows its first region as a preview.
        assertEquals("北京北京市东城区", region.getText().toString());
        // Cancelling with nothing picked brings back the saved, empty region.
        ShadowDialog.getLatestDialog().cancel(); // the saved (empty) region is shown again
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("", region.getText().toString());

        screen.findViewById(R.id.rl_shengshiqu).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof RegionPickerDialog);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Locates the picker's 确定 view; the view is not clicked.
        find(picker.getWindow().getDecorView(), "确定");
        screen.findViewById(R.id.rl_shengshiqu).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().cancel(); // the pick stays shown
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // After the earlier picker visit, reopening and cancelling keeps 北京北京市东城区 shown.
        assertEquals("北京北京市东城区", region.getText().toString());

        screen.findViewById(R.id.btnSave).performClick();
        waitFor("saved", () -> screen.isFinishing());
        // The save sends an address to the server.
        assertNotNull(server.user("13800000031").get("address"));
        UserPrefs prefs = UserPrefs.getInstance(app());
        // The stored district id must equal the value the test expects for the picked region.
        assertEquals(110101, prefs.getUserQuId());
        assertEquals("天河路1号", prefs.getUserAddress());
        // The server-assigned address id is stored and is not empty.
        assertFalse(prefs.getUserAddressAid().length() == 0);
    }
}
