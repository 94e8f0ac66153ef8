/*
 * Sends one call to an ApiEndpoint and returns its HttpResult. The stored user token, when there
 * is one, goes in an Authorization header. On failure the error message is replaced by the one
 * AccountHttpManager extracts. An IOException becomes an unsuccessful result with error code -1,
 * so callers check isSuccess instead of catching.
 */
package com.velnenex.period.base.manager;

import com.velnenex.account.http.manager.AccountHttpManager;
import com.velnenex.account.prefs.AccountConfig;
import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.framework.http.ParamRequest;
import com.velnenex.period.base.e.ApiEndpoint;
import com.velnenex.sdk.common.http.HttpClient;
import com.velnenex.sdk.common.http.HttpRequest;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.sdk.common.http.JsonRequestBody;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's managers: one call of an ApiEndpoint, with the signed-in user's token. GET
 * parameters go in the query, the others as a JSON body. A failed connection gives an unsuccessful result, not an exception.
 */
public class McManager {

    protected HttpResult requestApi(ApiEndpoint api, Map<String, Object> params) {
        try {
            HttpRequest body;
            if (api.getMethod() == HttpClient.GET) {
                Map<String, String> query = new HashMap<String, String>();
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    // String.valueOf turns a null value into the text "null", so a key with a null
                    // value is still sent.
                    query.put(e.getKey(), String.valueOf(e.getValue()));
                }
                body = new HttpRequest(query);
            } else {
                body = new JsonRequestBody(params);
            }
            ParamRequest auth = new ParamRequest();
            // The token is read on every call, so a sign-in or sign-out takes effect on the next
            // request.
            String token = AccountConfig.getInstance(AppContextHolder.getContext()).getUserIdToken();
            // With no token there is no header, and the request is sent without authorization.
            if (token != null && token.length() > 0) {
                auth.putHeader("Authorization", "XDS " + token);
            }
            HttpResult result = new HttpClient().request(api.getUrl(), api.getMethod(), auth, body);
            // a failure's message is the answer's "message", not its whole body
            if (!result.isSuccess()) {
                result.setErrorMessage(AccountHttpManager.getErrorMessage(result));
            }
            return result;
        } catch (IOException e) {
            HttpResult result = new HttpResult();
            result.setSuccess(false);
            // -1 marks a failure to connect; the error message is left unset.
            result.setErrorCode(-1);
            return result;
        }
    }
}
