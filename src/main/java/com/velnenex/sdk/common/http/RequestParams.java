/*
 * Supplies the key-value map of a request; by default that same map also serves as its headers.
 */
package com.velnenex.sdk.common.http;

import java.util.Map;

/**
 * Parameters sent with a request (in the query) and its headers.
 */
public interface RequestParams {
    Map<String, String> getParams();

    /** The headers; a holder of one map serves it as its headers. */
    default Map<String, String> getHeaders() {
        // Implementers that need separate headers override this.
        return getParams();
    }
}
