/*
 * Callback of SocialService.getPlatformInfo: onStart, then onComplete with status 200 or onError
 * with -1, then always onFinish.
 */
package com.velnenex.framework.share;

import java.util.Map;

/**
 * Result of a platform user-info request (screen_name, gender, access_token ...).
 */
public interface PlatformInfoListener {
    void onStart();

    void onComplete(int status, Map<String, String> info);

    void onError(int status, String message);

    void onFinish();
}
