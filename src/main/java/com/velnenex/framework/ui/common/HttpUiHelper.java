package com.velnenex.framework.ui.common;

import com.velnenex.framework.http.config.HttpSettings;
import com.velnenex.framework.ui.http.DefaultHttpHandler;

/**
 * Joins the UI layer to the HTTP settings: makes sure a handler is registered.
 */
public class HttpUiHelper {

    public static void init() {
        if (HttpSettings.getHandler() == null) {
            HttpSettings.setHandler(new DefaultHttpHandler());
        }
    }
}
