/*
 * Sends account calls through HttpClient and reads their JSON answers. buildParamRequest attaches
 * the user token to the request and also records that token in access_token.
 * requestWithinParseJson also turns a successful text answer into an object. The static helpers
 * read a result afterwards: isSuccess and the error-code checks classify it, while getData,
 * getErrorMessage and getResultString parse the answer text again on each call and return empty
 * text instead of throwing.
 */
package com.velnenex.account.http.manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.velnenex.account.prefs.AccountConfig;
import com.velnenex.framework.http.ParamRequest;
import com.velnenex.sdk.common.http.HttpClient;
import com.velnenex.sdk.common.http.HttpRequest;
import com.velnenex.sdk.common.http.HttpResult;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Sends the account calls through HttpClient and reads their answers: success is HTTP 2xx with
 * {"code":0,"message":..,"data":..}; a failure carries {"code":N,"message":..,"data":..}.
 */
public class AccountHttpManager {
    /**
     * Used whenever buildParamRequest gets a null context, and by buildDefaultParamRequest.
     */
    protected Context mContext;
    /** The user token the last request was built with. */
    protected String access_token;

    public AccountHttpManager(Context context) {
        this.mContext = context;
    }

    /**
     * Delegates with withCache true, so the body's own cache setting is left as it is.
     */
    public HttpResult request(String url, int method, HttpRequest body, ParamRequest param) throws IOException {
        return request(url, method, body, param, true);
    }

    /** withCache false: the answer may not come from the client's cache (body caching off). */
    public HttpResult request(String url, int method, HttpRequest body, ParamRequest param, boolean withCache)
            throws IOException {
        // This only turns caching off; a body whose caching is already off is not turned back on,
        // and a null body is passed on as null.
        if (!withCache && body != null) {
            body.setCacheEnabled(false);
        }
        // A new HttpClient per call; nothing of it is kept on this object.
        return new HttpClient().request(url, method, param, body);
    }

    /** Sends without the account parameters (no token). */
    public HttpResult requestWithoutParse(HttpClient client, String url, int method, HttpRequest body)
            throws IOException {
        return client.request(url, method, body);
    }

    /** Sends with the account parameters; a successful answer's body is parsed into clazz. */
    @SuppressWarnings("unchecked")
    public <T> HttpResult<T> requestWithinParseJson(HttpClient client, String url, int method, HttpRequest body,
                                                    Class<T> clazz) throws IOException {
        // The header comes from buildDefaultParamRequest, so this call also overwrites
        // access_token with the current token.
        HttpResult result = client.request(url, method, buildDefaultParamRequest(), body);
        // Only a successful answer whose result is still text is parsed; a failure or an already
        // parsed result comes back untouched, so clazz must match what the body holds.
        if (result.isSuccess() && result.getResult() instanceof String) {
            result.setResult(JSON.parseObject((String) result.getResult(), clazz));
        }
        return result;
    }

    public ParamRequest buildParamRequest(Context context, String body, boolean isMust) {
        return buildParamRequest(context, body, isMust, false, null);
    }

    /**
     * The user token as "Authorization" header (the virtual user's when no one is logged in);
     * guid (a captcha ticket) as header "guid" when given.
     */
    public ParamRequest buildParamRequest(Context context, String body, boolean isMust, boolean withMac, String guid) {
        // Falls back to the context given at construction when context is null.
        Context ctx = context != null ? context : mContext;
        ParamRequest param = new ParamRequest();
        AccountConfig config = AccountConfig.getInstance(ctx);
        String token = config.getUserIdToken();
        // A null or empty user token means no one is logged in, so the virtual user's token is
        // used instead.
        if (token == null || token.length() == 0) {
            token = config.getUserIdVirtualToken();
        }
        // Written even when both tokens are missing, leaving access_token null or empty.
        access_token = token;
        // No Authorization header at all when neither token exists; for token abc the header value
        // reads XDS abc.
        if (token != null && token.length() > 0) {
            param.putHeader("Authorization", "XDS " + token);
        }
        if (guid != null && guid.length() > 0) {
            param.putHeader("guid", guid);
        }
        return param;
    }

    public ParamRequest buildDefaultParamRequest() {
        return buildParamRequest(mContext, "", false);
    }

    /**
     * Both the transport flag and the code must agree: a successful result with code 0 or 201
     * passes, code 300 or 401 does not, and null fails.
     */
    public static boolean isSuccess(HttpResult result) {
        if (result == null || !result.isSuccess()) return false;
        int code = result.getCode();
        return code == 0 || (code >= 200 && code < 300);
    }

    public static boolean isLoginSuccess(HttpResult result) {
        return isSuccess(result);
    }

    /** The token is missing or no longer valid. */
    public static boolean isAuthError(HttpResult result) {
        // Checks both the result code and the raw entry's HTTP status, since the 401 can show up
        // in either.
        return result != null && !result.isSuccess()
                && (result.getCode() == 401 || (result.getEntry() != null && result.getEntry().statusCode == 401));
    }

    /**
     * Only failed results match, so a successful answer carrying the same code gives false.
     */
    public static boolean hasErrorCode(HttpResult result, int code) {
        return result != null && !result.isSuccess() && result.getCode() == code;
    }

    public static boolean isErrorCode(HttpResult result, int code) {
        return hasErrorCode(result, code);
    }

    /** The result's "data" object as text; the whole answer when it has no data object. */
    public static String getResultString(HttpResult result) {
        // For {"code":0,"data":{"id":1}} this gives {"id":1}; when data is an array, a string or
        // missing, optJSONObject yields null and the whole body text is returned.
        JSONObject json = json(result);
        JSONObject data = json == null ? null : json.optJSONObject("data");
        return data != null ? data.toString() : body(result);
    }

    /**
     * Prefers the result when it is text, then the raw entry body, then the result's toString; a
     * null result or no body gives "".
     */
    private static String body(HttpResult result) {
        if (result == null) return "";
        Object body = result.getResult();
        if (body instanceof String) return (String) body;
        if (result.getEntry() != null && result.getEntry().body != null) return result.getEntry().body;
        return body == null ? "" : String.valueOf(body);
    }

    /**
     * Any text that does not parse as a JSON object yields null instead of an exception, and every
     * caller treats null as no answer.
     */
    private static JSONObject json(HttpResult result) {
        try {
            return new JSONObject(body(result));
        } catch (Exception e) {
            return null;
        }
    }

    /** The "data" of the answer as text ("" when there is none). */
    public static String getData(HttpResult result) {
        JSONObject json = json(result);
        Object data = json == null ? null : json.opt("data");
        // JSON null counts as no data, so {"data":null} gives "" and not the text null; an array
        // or number comes back as its JSON text.
        return data == null || data == JSONObject.NULL ? "" : data.toString();
    }

    /** The "data" of a failure answer. */
    public static String getErrorData(HttpResult result) {
        // A successful or null result gives "" even when it carries data.
        return result == null || result.isSuccess() ? "" : getData(result);
    }

    /** The "message" of a failure answer ("" for none). */
    public static String getErrorMessage(HttpResult result) {
        if (result == null) return "";
        JSONObject json = json(result);
        // The server's message wins over the client's own error message; an empty message field
        // falls through to the client's.
        if (json != null && json.optString("message").length() > 0) {
            return json.optString("message");
        }
        return result.getErrorMessage() == null ? "" : result.getErrorMessage();
    }

    public static String getErrorMsg(HttpResult result) {
        return getErrorMessage(result);
    }
}
