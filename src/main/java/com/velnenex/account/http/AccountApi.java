/*
 * Lists the account-area pages a web view opens: each constant pairs the data server base with a
 * page path and method 0, which BaseApi receives through its constructor.
 */
package com.velnenex.account.http;

import com.velnenex.framework.http.api.BaseApi;

/** Pages of the account area shown in a web view. */
public class AccountApi extends BaseApi {

    public AccountApi(String server, String uri, int method) {
        super(server, uri, method);
    }

    private static final String DATA = "http://test-data.example";

    public static AccountApi USER_PROTOCOL = new AccountApi(DATA, "/pages/protocol.html", 0);
    public static AccountApi FREE_DECLARATION = new AccountApi(DATA, "/pages/declaration.html", 0);
    public static AccountApi PRIVACY_POLICY = new AccountApi(DATA, "/pages/privacy.html", 0);
}
