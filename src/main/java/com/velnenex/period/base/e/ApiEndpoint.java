package com.velnenex.period.base.e;

import com.velnenex.framework.http.api.BaseApi;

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

    public static ApiEndpoint DATA_DOOR = new ApiEndpoint("http://test-data.example", "/door", 0);
    public static ApiEndpoint LOGIN = new ApiEndpoint("http://test-users.example", "/v2/logins", 1);
    public static ApiEndpoint USER_PROFILE_EDIT = new ApiEndpoint("http://test-users.example", "/me", 2);
    public static ApiEndpoint USER_INFO = new ApiEndpoint("http://test-users.example", "/me", 0);
    public static ApiEndpoint DIARY_NODE_GET = new ApiEndpoint("http://test-diaries.example", "/diary_node_get", 0);
    public static ApiEndpoint DIARY_NODE_POST = new ApiEndpoint("http://test-diaries.example", "/diary_node_post", 1);

    public static ApiEndpoint SMS_CODE = new ApiEndpoint("http://test-users.example", "/v2/sms_code", 1);
    public static ApiEndpoint USER_BIND_INFO = new ApiEndpoint("http://test-users.example", "/getUserBindInfo", 0);
    public static ApiEndpoint PHONE_BIND = new ApiEndpoint("http://test-users.example", "/v2/phone", 1);
    public static ApiEndpoint PHONE_UNBIND = new ApiEndpoint("http://test-users.example", "/v2/phone", 2);
    public static ApiEndpoint LOGIN_RETRY = new ApiEndpoint("http://test-users.example", "/v2/logins", 1);
    public static ApiEndpoint FORGET_ACCOUNT = new ApiEndpoint("http://test-users.example", "/forget_account", 1);
    public static ApiEndpoint USER_PROFILE = new ApiEndpoint("http://test-users.example", "/me", 0);
    public static ApiEndpoint USER_PROFILE_SAVE = new ApiEndpoint("http://test-users.example", "/me", 2);
    public static ApiEndpoint APP_UPDATES = new ApiEndpoint("http://test-data.example", "/app-updates", 0);
    public static ApiEndpoint PROTECT = new ApiEndpoint("http://test-users.example", "/v2/protect", 0);
    public static ApiEndpoint REFRESH_TOKEN = new ApiEndpoint("http://test-users.example", "/v2/refresh", 1);

    public static ApiEndpoint INIT = new ApiEndpoint("http://test-users.example", "/v2/init", 0);
    public static ApiEndpoint PHONE_CONFIRM = new ApiEndpoint("http://test-users.example", "/v2/phone_confirm", 1);
    public static ApiEndpoint PHONE_CHANGE = new ApiEndpoint("http://test-users.example", "/v2/phone_change", 1);
    public static ApiEndpoint LOGOUT = new ApiEndpoint("http://test-users.example", "/v2/logout", 1);

    public static ApiEndpoint NO_LOGIN = new ApiEndpoint("http://test-users.example", "/nologin", 1);
    // account calls (AccountManager)
    public static ApiEndpoint BIND = new ApiEndpoint("http://test-users.example", "/v2/bind", 1);
    public static ApiEndpoint BIND_PHONE = PHONE_BIND;
    public static ApiEndpoint SEND_VERIFY_CODE = SMS_CODE;
    public static ApiEndpoint RESET_PASSWORD = new ApiEndpoint("http://test-users.example", "/v2/reset_password", 1);
    public static ApiEndpoint SMS_LOGIN = new ApiEndpoint("http://test-users.example", "/v2/sms_login", 1);
    public static ApiEndpoint SMS_TICKET_LOGIN = new ApiEndpoint("http://test-users.example", "/v2/sms_ticket_login", 1);
    public static ApiEndpoint QUERY_ACCOUNT = new ApiEndpoint("http://test-users.example", "/v2/account_query", 1);
    public static ApiEndpoint CHECK_SIGN = new ApiEndpoint("http://test-users.example", "/v2/sign_check", 1);
    public static ApiEndpoint SIGN_SUBMIT = new ApiEndpoint("http://test-users.example", "/v2/sign", 1);
    public static ApiEndpoint EMPTY_SUBMIT = new ApiEndpoint("http://test-users.example", "/v2/empty", 1);
    public static ApiEndpoint SUBMIT_DATA = new ApiEndpoint("http://test-data.example", "/v2/data", 1);
    public static ApiEndpoint MODULE_SUBMIT = new ApiEndpoint("http://test-data.example", "/v2/module", 1);
    public static ApiEndpoint SETTINGS = new ApiEndpoint("http://test-data.example", "/v2/settings", 0);
    public static ApiEndpoint NOTICE = new ApiEndpoint("http://test-data.example", "/v2/notice", 0);
    public static ApiEndpoint VERSION = new ApiEndpoint("http://test-data.example", "/v2/version", 0);
    public static ApiEndpoint LG_DATA = new ApiEndpoint("http://test-data.example", "/v2/lg_data", 0);
}
