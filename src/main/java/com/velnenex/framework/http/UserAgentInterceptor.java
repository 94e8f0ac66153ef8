/*
 * Builds the User-Agent value from the system agent and, if enabled, package and version.
 * preprocess writes it into the request's own header map.
 */
package com.velnenex.framework.http;

import android.content.Context;

import com.velnenex.framework.util.AppInfoUtil;
import com.velnenex.sdk.common.http.interceptor.HttpInterceptor;

import java.util.Map;

/**
 * Sets the User-Agent header of every request: the system agent, followed by the app's package
 * and version when appendUserAgent is on.
 */
public class UserAgentInterceptor extends HttpInterceptor {

    private final Context context;
    private final boolean appendUserAgent;

    public UserAgentInterceptor(Context context, boolean appendUserAgent) {
        this.context = context;
        this.appendUserAgent = appendUserAgent;
    }

    public String getUserAgent() {
        // The JVM's http.agent property; when it is unset the agent starts empty.
        String agent = System.getProperty("http.agent");
        if (agent == null) {
            agent = "";
        }
        if (appendUserAgent && context != null) {
            // trim drops the leading space when the system agent is empty, e.g. "" with package p
            // and version 1.0 gives "p/1.0".
            agent = (agent + " " + context.getPackageName() + "/" + AppInfoUtil.getVersionName(context)).trim();
        }
        return agent;
    }

    @Override
    public InterceptorData preprocess(InterceptorData data) {
        // The options' header map is changed in place; with no options or headers, nothing is set.
        Map<String, String> headers = data.options == null ? null : data.options.getHeaders();
        String agent = getUserAgent();
        // An empty agent leaves any User-Agent already present as it was.
        if (headers != null && agent.length() > 0) {
            headers.put("User-Agent", agent);
        }
        return data;
    }
}
