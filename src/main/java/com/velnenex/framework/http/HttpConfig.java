/*
 * Checks each finished response. On status 401 it starts the activity whose Intent is stored in
 * the shared map under ToLoginAction. The response always goes on unchanged. The map is static and
 * process-wide, so it must be filled through getActionMap before a 401 can open anything.
 */
package com.velnenex.framework.http;

import android.content.Context;
import android.content.Intent;

import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.sdk.common.http.interceptor.HttpInterceptor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Interceptor acting on server answers: when the server says the sign-in is no longer valid
 * (HTTP 401), it opens the screen registered for ToLoginAction in the action map.
 */
public class HttpConfig extends HttpInterceptor {

    public static final int STATUS_UNAUTHORIZED = 401;

    /**
     * One map shared by all instances; being concurrent, it can be filled and read from different
     * threads.
     */
    private static final Map<Class<?>, Intent> actionMap = new ConcurrentHashMap<Class<?>, Intent>();

    private final Context context;

    public HttpConfig(Context context) {
        this.context = context;
    }

    public static Map<Class<?>, Intent> getActionMap() {
        return actionMap;
    }

    @Override
    public HttpResult afterProcess(InterceptorData data, HttpResult result) {
        if (result != null && result.getEntry() != null && result.getEntry().statusCode == STATUS_UNAUTHORIZED) {
            Intent intent = actionMap.get(ToLoginAction.class);
            if (intent != null && context != null) {
                // The flag is added to a copy, so the stored Intent stays as registered; NEW_TASK
                // is needed because the context may not be an activity.
                Intent start = new Intent(intent);
                start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(start);
            }
        }
        return result;
    }
}
