/*
 * Abstract base whose subclasses may override getHttpBizProtocol; a null result, as returned here,
 * lets BaseHttpClient.buildProtocol fall back to an HttpProtocol.
 */
package com.velnenex.framework.base;

import com.velnenex.sdk.common.http.RequestParams;

/**
 * Base of the data managers; a manager names the common request parameters its calls carry.
 */
public abstract class FrameworkManager {

    public FrameworkManager() {
    }

    /** Common parameters and headers for this manager's requests; none by default. */
    public RequestParams getHttpBizProtocol() {
        return null;
    }
}
