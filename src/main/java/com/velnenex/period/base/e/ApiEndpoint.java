/*
 * Declares the server endpoints the app calls, each pairing a server, a path and an HTTP method
 * for BaseApi. All the endpoints are public static fields created when the class is first loaded,
 * in declaration order. Several names point at the same path and method, and two fields alias
 * earlier instances.
 */
package com.velnenex.period.base.e;

import com.velnenex.framework.http.api.BaseApi;
import com.velnenex.sdk.common.http.HttpClient;

public class ApiEndpoint extends BaseApi {
    /**
     * Instantiates a new server setting interface endpoint.
     *
     * @param server the server
     * @param uri    the uri
     * @param method the method
     */
    public ApiEndpoint(String server, String uri, int method) {
        super(server, uri, method);
    }

    /**
     * These fields are not final, so any code may replace an endpoint at runtime.
     */
    public static ApiEndpoint DATA_DOOR = new ApiEndpoint("http://test-data.example", "/door", HttpClient.GET);
    /**
     * LOGIN_RETRY repeats this server, path and method exactly.
     */
    public static ApiEndpoint LOGIN = new ApiEndpoint("http://test-users.example", "/v2/logins", HttpClient.POST);
    /**
     * USER_PROFILE_SAVE has the same server, path and method as this endpoint.
     */
    public static ApiEndpoint USER_PROFILE_EDIT = new ApiEndpoint("http://test-users.example", "/me", HttpClient.PUT);
    /**
     * USER_PROFILE repeats this GET on the same path.
     */
    public static ApiEndpoint USER_INFO = new ApiEndpoint("http://test-users.example", "/me", HttpClient.GET);
    public static ApiEndpoint DIARY_NODE_GET = new ApiEndpoint("http://test-diaries.example", "/diary_node_get", HttpClient.GET);
    public static ApiEndpoint DIARY_NODE_POST = new ApiEndpoint("http://test-diaries.example", "/diary_node_post", HttpClient.POST);

    public static ApiEndpoint SMS_CODE = new ApiEndpoint("http://test-users.example", "/v2/sms_code", HttpClient.POST);
    public static ApiEndpoint USER_BIND_INFO = new ApiEndpoint("http://test-users.example", "/getUserBindInfo", HttpClient.GET);
    /**
     * PHONE_UNBIND uses the same path as this endpoint and differs only in using PUT.
     */
    public static ApiEndpoint PHONE_BIND = new ApiEndpoint("http://test-users.example", "/v2/phone", HttpClient.POST);
    public static ApiEndpoint PHONE_UNBIND = new ApiEndpoint("http://test-users.example", "/v2/phone", HttpClient.PUT);
    public static ApiEndpoint LOGIN_RETRY = new ApiEndpoint("http://test-users.example", "/v2/logins", HttpClient.POST);
    public static ApiEndpoint FORGET_ACCOUNT = new ApiEndpoint("http://test-users.example", "/forget_account", HttpClient.POST);
    public static ApiEndpoint USER_PROFILE = new ApiEndpoint("http://test-users.example", "/me", HttpClient.GET);
    public static ApiEndpoint USER_PROFILE_SAVE = new ApiEndpoint("http://test-users.example", "/me", HttpClient.PUT);
    public static ApiEndpoint APP_UPDATES = new ApiEndpoint("http://test-data.example", "/app-updates", HttpClient.GET);
    public static ApiEndpoint PROTECT = new ApiEndpoint("http://test-users.example", "/v2/protect", HttpClient.GET);
    public static ApiEndpoint REFRESH_TOKEN = new ApiEndpoint("http://test-users.example", "/v2/refresh", HttpClient.POST);

    public static ApiEndpoint INIT = new ApiEndpoint("http://test-users.example", "/v2/init", HttpClient.GET);
    public static ApiEndpoint PHONE_CONFIRM = new ApiEndpoint("http://test-users.example", "/v2/phone_confirm", HttpClient.POST);
    public static ApiEndpoint PHONE_CHANGE = new ApiEndpoint("http://test-users.example", "/v2/phone_change", HttpClient.POST);
    public static ApiEndpoint LOGOUT = new ApiEndpoint("http://test-users.example", "/v2/logout", HttpClient.POST);

    /**
     * This endpoint and everything below it target the same two servers as the entries above.
     */
    public static ApiEndpoint NO_LOGIN = new ApiEndpoint("http://test-users.example", "/nologin", HttpClient.POST);
    // account calls (AccountManager)
    public static ApiEndpoint BIND = new ApiEndpoint("http://test-users.example", "/v2/bind", HttpClient.POST);
    /**
     * This field holds the same object as PHONE_BIND. It works only because PHONE_BIND is declared
     * earlier; placed above it, the field would be null. Later reassigning PHONE_BIND does not
     * update this alias.
     */
    public static ApiEndpoint BIND_PHONE = PHONE_BIND;
    /**
     * Same instance as SMS_CODE, with the same ordering rule.
     */
    public static ApiEndpoint SEND_VERIFY_CODE = SMS_CODE;
    public static ApiEndpoint RESET_PASSWORD = new ApiEndpoint("http://test-users.example", "/v2/reset_password", HttpClient.POST);
    public static ApiEndpoint SMS_LOGIN = new ApiEndpoint("http://test-users.example", "/v2/sms_login", HttpClient.POST);
    public static ApiEndpoint SMS_TICKET_LOGIN = new ApiEndpoint("http://test-users.example", "/v2/sms_ticket_login", HttpClient.POST);
    public static ApiEndpoint QUERY_ACCOUNT = new ApiEndpoint("http://test-users.example", "/v2/account_query", HttpClient.POST);
    public static ApiEndpoint CHECK_SIGN = new ApiEndpoint("http://test-users.example", "/v2/sign_check", HttpClient.POST);
    public static ApiEndpoint SIGN_SUBMIT = new ApiEndpoint("http://test-users.example", "/v2/sign", HttpClient.POST);
    public static ApiEndpoint EMPTY_SUBMIT = new ApiEndpoint("http://test-users.example", "/v2/empty", HttpClient.POST);
    /**
     * This endpoint and the rest of the list go to the data server rather than the users server.
     */
    public static ApiEndpoint SUBMIT_DATA = new ApiEndpoint("http://test-data.example", "/v2/data", HttpClient.POST);
    public static ApiEndpoint MODULE_SUBMIT = new ApiEndpoint("http://test-data.example", "/v2/module", HttpClient.POST);
    public static ApiEndpoint SETTINGS = new ApiEndpoint("http://test-data.example", "/v2/settings", HttpClient.GET);
    public static ApiEndpoint NOTICE = new ApiEndpoint("http://test-data.example", "/v2/notice", HttpClient.GET);
    public static ApiEndpoint VERSION = new ApiEndpoint("http://test-data.example", "/v2/version", HttpClient.GET);
    public static ApiEndpoint LG_DATA = new ApiEndpoint("http://test-data.example", "/v2/lg_data", HttpClient.GET);
}
