/*
 * Builds the parameter maps for the two profile endpoints and sends them through
 * McManager.requestApi. That method puts the values in the query or in a JSON body according to
 * the endpoint's method, and it attaches the user token.
 */
package com.velnenex.menstrualcycle.ui.setting;

import com.velnenex.period.base.e.ApiEndpoint;
import com.velnenex.period.base.manager.McManager;
import com.velnenex.sdk.common.http.HttpResult;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's profile on the server (/me).
 */
public class DataManager extends McManager {

    public HttpResult postUserData(String birthday, String cycleLength, String periodDuration, String nickname) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("birthday", birthday);
        params.put("menstrual_cycle", cycleLength);
        params.put("duration_of_menstruation", periodDuration);
        params.put("screen_name", nickname);
        return requestApi(ApiEndpoint.USER_PROFILE_EDIT, params);
    }

    /**
     * The empty map still goes through requestApi, so this request also carries the token.
     */
    public HttpResult requestUserData() {
        return requestApi(ApiEndpoint.USER_INFO, new HashMap<String, Object>());
    }
}
