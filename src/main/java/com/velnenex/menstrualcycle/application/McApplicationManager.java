/*
 * Requests the door configuration from the DATA_DOOR endpoint with an empty parameter map through
 * McManager's requestApi. McApplicationController.requestDoor calls it on a network task and
 * parses the result.
 */
package com.velnenex.menstrualcycle.application;

import com.velnenex.period.base.e.ApiEndpoint;
import com.velnenex.period.base.manager.McManager;
import com.velnenex.sdk.common.http.HttpResult;

import java.util.HashMap;
import java.util.Map;

public class McApplicationManager extends McManager {

    /**
     * 获取 door 配置数据
     */
    public HttpResult fetchDoorConfig() {
        Map<String,Object> paramMap = new HashMap<String,Object>();
        ApiEndpoint endpoint = ApiEndpoint.DATA_DOOR;
        return requestApi(endpoint,paramMap);
    }


}
