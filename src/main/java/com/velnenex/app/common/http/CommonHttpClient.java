/*
 * HTTP client for the common module that only forwards its Context to BaseHttpClient and adds no
 * behaviour of its own.
 */
package com.velnenex.app.common.http;

import android.content.Context;

import com.velnenex.framework.http.BaseHttpClient;
import com.velnenex.framework.http.ParamRequest;

public class CommonHttpClient extends BaseHttpClient {
    private Context context;
    ParamRequest httpRequest;

    public CommonHttpClient(Context context) {
        super(context);
    }
}
