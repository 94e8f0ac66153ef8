/*
 * A process-wide list of interceptors that each image request passes through in registration
 * order. Each step feeds the next.
 */
package com.velnenex.framework.image;

import com.velnenex.sdk.common.http.interceptor.HttpInterceptor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Image requests pass through the registered interceptors (e.g. URL rewriting to sized / webp
 * variants) before they are loaded.
 */
public class ImagePipeline {
    private static final ImagePipeline INSTANCE = new ImagePipeline();
    /**
     * Copy-on-write, so an interceptor can be added while process iterates; a running pass sees
     * the list as it was when it began.
     */
    private final List<HttpInterceptor> interceptors = new CopyOnWriteArrayList<HttpInterceptor>();

    public static ImagePipeline getInstance() {
        return INSTANCE;
    }

    public void init(HttpInterceptor interceptor) {
        // Null and an interceptor already present (by equals) are skipped, so repeated init never
        // runs one twice.
        if (interceptor != null && !interceptors.contains(interceptor)) {
            interceptors.add(interceptor);
        }
    }

    /** Runs the request through every interceptor in order. */
    public HttpInterceptor.InterceptorData process(HttpInterceptor.InterceptorData data) {
        HttpInterceptor.InterceptorData current = data;
        for (HttpInterceptor interceptor : interceptors) {
            // Each interceptor gets the previous one's output; with none registered the input
            // comes back as is.
            current = interceptor.preprocess(current);
        }
        return current;
    }
}
