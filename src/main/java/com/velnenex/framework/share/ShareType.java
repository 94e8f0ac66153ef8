/*
 * Platforms whose name() string is passed as the platform id to PlatformSdk calls.
 */
package com.velnenex.framework.share;

/**
 * Social platforms the app shares to and signs in with.
 */
public enum ShareType {
    SINA,
    QQ_ZONE,
    WX_CIRCLES,
    WX_FRIENDS
}
