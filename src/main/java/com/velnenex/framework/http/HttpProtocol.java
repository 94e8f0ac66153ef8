/*
 * Supplies the common request headers and a parameter map that starts empty. Headers are rebuilt
 * on every getHeaders call, so the current version and device info go with each request.
 */
package com.velnenex.framework.http;

import android.content.Context;

import com.velnenex.framework.util.AppInfoUtil;
import com.velnenex.framework.util.ChannelUtil;
import com.velnenex.sdk.common.http.RequestParams;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The common headers of every request: platform, app version and, when withDeviceInfo is set, the
 * encoded device-info string (ChannelUtil), built afresh for each request.
 */
public class HttpProtocol implements RequestParams {

    private final Context context;
    private final boolean withDeviceInfo;
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public HttpProtocol(Context context, boolean withDeviceInfo) {
        // Keeps the application context when there is one, so a short-lived activity is not held;
        // the given context must not be null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.withDeviceInfo = withDeviceInfo;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A new map on each call, so a caller may change it without touching later requests;
        // insertion order gives platform, v, then device-info.
        Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("platform", "android");
        headers.put("v", AppInfoUtil.getVersionName(context));
        if (withDeviceInfo) {
            String info = ChannelUtil.getEncryptedDeviceInfo(context);
            // an error text instead of the Base64 string is not sent
            if (info != null && info.matches("[A-Za-z0-9+/=]+")) {
                headers.put("device-info", info);
            }
        }
        return headers;
    }
}
