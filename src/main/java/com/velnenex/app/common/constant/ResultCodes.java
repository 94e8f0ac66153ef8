/*
 * Shared integer result codes for asynchronous calls. They cover values named after HTTP statuses,
 * local failure codes (some negative, some small positive), and two larger server business codes,
 * one for a forced re-login and one for a locked account.
 */
package com.velnenex.app.common.constant;

/**
 * 异步返回值
 */
@Deprecated
public interface ResultCodes {
    int STATUS_OK = 200;
    int STATUS_CREATED = 201;
    int STATUS_ACCEPTED = 202;
    int STATUS_NON_AUTHORITATIVE = 203;

    int STATUS_UNAUTHORIZED = 401;
    int STATUS_METHOD_NOT_ALLOWED = 405;
    int STATUS_NOT_ACCEPTABLE = 406;
    int STATUS_PRECONDITION_FAILED = 412;
    int STATUS_SERVER_ERROR = 500;

    int ERROR_CANCELLED = -168;
    int ERROR_UNKNOWN = -1;
    int ERROR_NETWORK = -2;
    int ERROR_TIMEOUT = -3;
    int ERROR_RETRY_LIMIT = 10;
    int ERROR_INVALID_PARAM = 11;
    int ERROR_IO = 12;
    int ERROR_PARSE = 13;
    int ERROR_SERVER_REJECTED = -100;
    int ERROR_DATA_MISSING = 16;

    /**
     * 重新登录
     */
    int CODE_LOGIN_EXPIRED = 11000110;
    /**
     * 账号被封
     */
    int CODE_ACCOUNT_LOCKED = 11001105;
}
