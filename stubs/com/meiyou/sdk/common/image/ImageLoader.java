// Stand-in for the outside image-loading library (not served by any registry). It keeps the
// painter interceptors the app registers; it decodes and caches no images itself.
package com.meiyou.sdk.common.image;

import android.content.Context;

import com.facebook.drawee.interfaces.FrescoPainterDraweeInterceptor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImageLoader {
    private static ImageLoader instance;

    private final Context context;
    private final List<FrescoPainterDraweeInterceptor> interceptors = new CopyOnWriteArrayList<>();

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static synchronized void initialize(Context context, boolean debug) {
        instance = new ImageLoader(context == null ? null : context.getApplicationContext());
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader(null);
        }
        return instance;
    }

    /** This stand-in holds no image cache, so nothing is cached. */
    public static boolean isCached(String url) {
        return false;
    }

    public void addInterceptor(FrescoPainterDraweeInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    public void clearMemoryCache() {
    }

    public void clearCache() {
    }
}
