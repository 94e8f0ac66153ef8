package com.velnenex.account.http.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.framework.http.api.HostConfig;
import com.velnenex.period.base.e.ApiEndpoint;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.sdk.common.http.JsonRequestBody;
import com.velnenex.stubs.server.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account rules of the backend stand-in, reached through AccountManager as the tasks call it. */
@RunWith(RobolectricTestRunner.class)
public class AccountServerRulesTest {
    private BackendServer server;
    private AccountManager manager;
    private Context context;

    @Before
    public void setUp() {
        server = BackendServer.start();
        HostConfig.setServer(server.baseUrl());
        context = RuntimeEnvironment.getApplication();
        manager = new AccountManager(context);
    }

    @After
    public void tearDown() {
        HostConfig.setServer(null);
        server.stop();
    }

    @Test
    public void smsCodeLoginNeedsTheCodeSentAndMakesTheAccount() throws Exception {
        HttpResult sent = manager.loginWithVerifyCode("13800000011", "86", AccountManager.VERIFY_CODE_LOGIN);
        assertTrue(AccountHttpManager.isSuccess(sent));
        assertEquals(60, new JSONObject(AccountHttpManager.getData(sent)).getInt("time"));
        String code = server.lastSmsCode("13800000011");
        assertNotNull(code);

        String wrong = code.equals("000000") ? "111111" : "000000";
        HttpResult refused = manager.loginByVerifyCode(context, "13800000011", wrong, "86");
        assertFalse(AccountHttpManager.isLoginSuccess(refused));
        assertEquals(11000101, refused.getCode());
        assertNull(server.user("13800000011"));

        HttpResult login = manager.loginByVerifyCode(context, "13800000011", code, "86");
        assertTrue(AccountHttpManager.isLoginSuccess(login));
        JSONObject data = new JSONObject(AccountHttpManager.getData(login));
        assertEquals(server.user("13800000011").get("id").getAsInt(), data.getInt("user_id"));

        // the token of the login is what the profile call is checked with
        assertEquals(401, manager.fetchUserInfo(context).getCode());
        UserPrefs.getInstance(context).saveUser(data.getInt("user_id"), data.getString("authentication_token"));
        HttpResult me = manager.fetchUserInfo(context);
        assertTrue(AccountHttpManager.isSuccess(me));
        assertEquals("13800000011", new JSONObject(AccountHttpManager.getData(me)).getString("phone"));
        // a code is good once
        assertFalse(AccountHttpManager.isLoginSuccess(manager.loginByVerifyCode(context, "13800000011", code, "86")));
    }

    @Test
    public void repeatedCodeRequestsNeedTheCaptcha() throws Exception {
        for (int i = 0; i < 3; i++) {
            assertTrue(AccountHttpManager.isSuccess(manager.requestPhoneCode(context, "13800000012", 86, null)));
        }
        HttpResult blocked = manager.requestPhoneCode(context, "13800000012", 86, null);
        assertTrue(AccountHttpManager.hasErrorCode(blocked, 11000110));
        String captcha = server.lastCaptcha("13800000012");
        assertNotNull(captcha);
        assertTrue(AccountHttpManager.hasErrorCode(manager.requestPhoneCode(context, "13800000012", 86, "x" + captcha), 11000110));

        HttpResult again = manager.requestPhoneCode(context, "13800000012", 86, server.lastCaptcha("13800000012"));
        assertTrue(AccountHttpManager.isSuccess(again));
        assertNotNull(server.lastSmsCode("13800000012"));
    }

    @Test
    public void registerByPhoneThenPasswordLogin() throws Exception {
        manager.requestPhoneCode(context, "13800000013", 86, null);
        HttpResult reg = manager.registerWithAuthCode(context, "", "13800000013", server.lastSmsCode("13800000013"), "pass123", 86);
        assertTrue(AccountHttpManager.isSuccess(reg));
        assertEquals(1, server.userCount());

        manager.requestPhoneCode(context, "13800000013", 86, null);
        HttpResult twice = manager.registerWithAuthCode(context, "", "13800000013", server.lastSmsCode("13800000013"), "pass123", 86);
        assertEquals(11000103, twice.getCode());

        assertEquals(11000102, manager.loginWithNationCode(false, context, "13800000013", "wrong1", "86").getCode());
        assertTrue(AccountHttpManager.isLoginSuccess(manager.loginWithNationCode(false, context, "13800000013", "pass123", "86")));
    }

    @Test
    public void takenNicknameIsRefusedWithASuggestion() throws Exception {
        server.addUser("13800000014", "pw", "Lily");
        int uid = server.addUser("13800000015", "pw", "old");
        UserPrefs.getInstance(context).saveUser(uid, server.tokenFor(uid));

        HttpResult taken = saveNickname("lily");
        assertFalse(AccountHttpManager.isSuccess(taken));
        assertEquals(11111001, taken.getCode());
        assertTrue(new JSONObject(taken.getErrorMessage()).getString("screen_name").startsWith("lily"));
        assertEquals("old", server.user("13800000015").get("screen_name").getAsString());

        assertTrue(AccountHttpManager.isSuccess(saveNickname("Rose")));
        assertEquals("Rose", server.user("13800000015").get("screen_name").getAsString());

        HttpResult address = manager.submitAddress(context, null, "张三", "中山路1号", "100000", "13800000015", 1, 101, 10101);
        assertTrue(AccountHttpManager.isSuccess(address));
        assertEquals("中山路1号", server.user("13800000015").getAsJsonObject("address").get("detail").getAsString());
        assertFalse(AccountHttpManager.isSuccess(manager.submitAddress(context, null, "", "x", "", "", 0, 0, 0)));
    }

    private HttpResult saveNickname(String nickname) throws Exception {
        String body = new JSONObject().put("screen_name", nickname).toString();
        return manager.request(ApiEndpoint.USER_PROFILE_EDIT.getUrl(), ApiEndpoint.USER_PROFILE_EDIT.getMethod(),
                new JsonRequestBody(body, null), manager.buildParamRequest(context, body, false));
    }
}
