/*
 * Extends HttpClient with a context and a small map of common parameters. Static helpers turn
 * those parameters, or a manager's config, into request objects.
 */
package com.velnenex.framework.http;

import android.content.Context;

import com.velnenex.framework.util.AppInfoUtil;
import com.velnenex.sdk.common.http.HttpClient;
import com.velnenex.sdk.common.http.RequestParams;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HttpClient bound to a context, knowing the common parameters its requests carry.
 */
public class BaseHttpClient extends HttpClient {

    protected final Context mContext;

    public BaseHttpClient(Context context) {
        super();
        this.mContext = context;
    }

    /** Parameters every request of this client carries: platform and app version. */
    public Map<String, String> getCommonParams() {
        // LinkedHashMap keeps insertion order, so platform always comes before v.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("platform", "android");
        // With no context, only platform is sent.
        if (mContext != null) {
            params.put("v", AppInfoUtil.getVersionName(mContext));
        }
        return params;
    }

    /** The common parameters as request params. */
    public ParamRequest getRequestConfig() {
        return buildParamRequest(mContext, getCommonParams());
    }

    public static ParamRequest buildParamRequest(Context context, Map<String, String> commonParams) {
        return new ParamRequest(commonParams);
    }

    /** The request params a manager sends with: the given config, or the protocol headers. */
    public static RequestParams buildProtocol(Context context, RequestParams config) {
        // A null config falls back to a new HttpProtocol for the context, so a FrameworkManager
        // whose getHttpBizProtocol returns null still gets protocol params.
        return config != null ? config : new HttpProtocol(context, false);
    }
}
