/*
 * Lists the account server calls as shared constants, each binding the users server base, a path
 * and an HttpClient method through BaseApi's constructor. Callers pick one constant per call, and
 * nothing here sends a request or holds state beyond those three values.
 */
package com.velnenex.account.http;

import com.velnenex.framework.http.api.BaseApi;
import com.velnenex.sdk.common.http.HttpClient;

/** Account server calls. */
public class AccountEndpoint extends BaseApi {

    /**
     * Only passes the three values on, so the base and the path stay separate and every constant
     * below shares one base.
     */
    public AccountEndpoint(String server, String uri, int method) {
        super(server, uri, method);
    }

    private static final String USERS = "http://test-users.example";

    /**
     * The constants are public static but not final, so code elsewhere can replace one at run
     * time; all of them use USERS as base.
     */
    public static AccountEndpoint LOGIN_PASSWORD = new AccountEndpoint(USERS, "/v2/logins/password", HttpClient.POST);
    public static AccountEndpoint LOGIN_ACCOUNT = new AccountEndpoint(USERS, "/v2/accounts", HttpClient.POST);
    public static AccountEndpoint REGISTER = new AccountEndpoint(USERS, "/v2/register", HttpClient.POST);
    public static AccountEndpoint SEND_CODE = new AccountEndpoint(USERS, "/v2/account_code", HttpClient.POST);
    public static AccountEndpoint VERIFY_CODE = new AccountEndpoint(USERS, "/v2/verify_code", HttpClient.POST);
    public static AccountEndpoint CHECK_PHONE = new AccountEndpoint(USERS, "/v2/phone_check", HttpClient.POST);
    /**
     * The only path here without the /v2 prefix.
     */
    public static AccountEndpoint USER_INFO = new AccountEndpoint(USERS, "/me", HttpClient.GET);
    public static AccountEndpoint ACCOUNT_INFO = new AccountEndpoint(USERS, "/v2/account", HttpClient.GET);
    public static AccountEndpoint ADDRESS_SUBMIT = new AccountEndpoint(USERS, "/v2/address", HttpClient.POST);
    public static AccountEndpoint ADDRESS_UPDATE = new AccountEndpoint(USERS, "/v2/address", HttpClient.POST);
    public static AccountEndpoint CITY = new AccountEndpoint(USERS, "/v2/city", HttpClient.GET);
    public static AccountEndpoint POSTS = new AccountEndpoint(USERS, "/v2/posts", HttpClient.GET);
    public static AccountEndpoint FEEDBACK = new AccountEndpoint(USERS, "/v2/feedback", HttpClient.POST);
    /**
     * The one call here sent with PUT.
     */
    public static AccountEndpoint PROTECT = new AccountEndpoint(USERS, "/v2/protect", HttpClient.PUT);
    /** The picture captcha asked for after 11000110 (PNG, ?phone=). */
    public static AccountEndpoint CAPTCHA = new AccountEndpoint(USERS, "/v2/captcha", HttpClient.GET);
    public static AccountEndpoint OPEN_UDID_DATA = new AccountEndpoint(USERS, "/v2/openudid", HttpClient.GET);
}
