package com.velnenex.framework.ui.http;

/**
 * The app's handler of HTTP requests, registered with HttpSettings.
 */
public class DefaultHttpHandler {

    public DefaultHttpHandler() {
    }
}
