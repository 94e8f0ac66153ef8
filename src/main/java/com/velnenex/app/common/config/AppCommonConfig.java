/*
 * Hands out one shared instance whose getter reads the sign-in app id from ShareConfig at each
 * call, so no value is cached here.
 */
package com.velnenex.app.common.config;

/**
 * Keys of the outside platforms the app signs in with.
 */
public class AppCommonConfig {
    private static final AppCommonConfig INSTANCE = new AppCommonConfig();

    public static AppCommonConfig getInstance() {
        return INSTANCE;
    }

    /** The QQ app id (the QZone client id). */
    public String getQZONE_CLIENT_ID() {
        return com.velnenex.menstrualcycle.application.ShareConfig.qqAppId;
    }
}
