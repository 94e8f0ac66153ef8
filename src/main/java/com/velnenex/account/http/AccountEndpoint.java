package com.velnenex.account.http;

import com.velnenex.framework.http.api.BaseApi;

/** Account server calls (method 0 GET, 1 POST, 2 PUT). */
public class AccountEndpoint extends BaseApi {

    public AccountEndpoint(String server, String uri, int method) {
        super(server, uri, method);
    }

    private static final String USERS = "http://test-users.example";

    public static AccountEndpoint LOGIN_PASSWORD = new AccountEndpoint(USERS, "/v2/logins/password", 1);
    public static AccountEndpoint LOGIN_ACCOUNT = new AccountEndpoint(USERS, "/v2/accounts", 1);
    public static AccountEndpoint REGISTER = new AccountEndpoint(USERS, "/v2/register", 1);
    public static AccountEndpoint SEND_CODE = new AccountEndpoint(USERS, "/v2/account_code", 1);
    public static AccountEndpoint VERIFY_CODE = new AccountEndpoint(USERS, "/v2/verify_code", 1);
    public static AccountEndpoint CHECK_PHONE = new AccountEndpoint(USERS, "/v2/phone_check", 1);
    public static AccountEndpoint USER_INFO = new AccountEndpoint(USERS, "/me", 0);
    public static AccountEndpoint ACCOUNT_INFO = new AccountEndpoint(USERS, "/v2/account", 0);
    public static AccountEndpoint ADDRESS_SUBMIT = new AccountEndpoint(USERS, "/v2/address", 1);
    public static AccountEndpoint ADDRESS_UPDATE = new AccountEndpoint(USERS, "/v2/address", 1);
    public static AccountEndpoint CITY = new AccountEndpoint(USERS, "/v2/city", 0);
    public static AccountEndpoint POSTS = new AccountEndpoint(USERS, "/v2/posts", 0);
    public static AccountEndpoint FEEDBACK = new AccountEndpoint(USERS, "/v2/feedback", 1);
    public static AccountEndpoint PROTECT = new AccountEndpoint(USERS, "/v2/protect", 2);
    /** The picture captcha asked for after 11000110 (PNG, ?phone=). */
    public static AccountEndpoint CAPTCHA = new AccountEndpoint(USERS, "/v2/captcha", 0);
    public static AccountEndpoint OPEN_UDID_DATA = new AccountEndpoint(USERS, "/v2/openudid", 0);
}
