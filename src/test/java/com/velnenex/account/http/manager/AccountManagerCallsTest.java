/*
 * Signs a user in against BackendServer and checks that each AccountManager call returns a
 * response that AccountHttpManager reads as successful.
 */
package com.velnenex.account.http.manager;

import static com.velnenex.account.AccountTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velnenex.account.AccountTestSupport;
import com.velnenex.account.prefs.UserPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AccountManager's calls reach the stand-in and hand back its answer. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerCallsTest extends AccountTestSupport.WithServer {
    @Test
    public void callsOfASignedInUserReachTheServer() throws Exception {
        int uid = server.addUser("13800000081", "secret1", "调用");
        // Storing the uid with the server's token is what makes the following calls signed in.
        UserPrefs.getInstance(app()).saveUser(uid, server.tokenFor(uid));
        AccountManager manager = AccountManager.getInstance();

        // getData extracts the payload as a JSON string, whose phone must match the added user.
        JSONObject info = new JSONObject(AccountHttpManager.getData(manager.fetchAccountInfo(app())));
        assertEquals("13800000081", info.getString("phone"));
        assertTrue(AccountHttpManager.isSuccess(manager.submitFeedback(app(), "闪退了", "", "13800000081", 1, 0, null)));
        assertTrue(AccountHttpManager.isSuccess(manager.checkVersion(app())));
        assertTrue(AccountHttpManager.isSuccess(manager.queryAccount(app(), "13800000081")));
        assertTrue(AccountHttpManager.isSuccess(manager.requestEndpoint(com.velnenex.account.http.AccountEndpoint.USER_INFO)));
        assertTrue(manager.updateProtect(true).isSuccess());
        // Reading is_protect back as true shows that the updateProtect call changed server state.
        assertTrue(new JSONObject(AccountHttpManager.getData(manager.fetchUserInfo(app()))).getBoolean("is_protect"));
    }
}
