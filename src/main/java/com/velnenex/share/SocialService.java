/*
 * Adds no behaviour of its own: it joins the framework's social sign-in class to the app's
 * ISocialService interface.
 */
package com.velnenex.share;

import com.velnenex.app.common.service.ISocialService;

/**
 * The ISocialService that ServiceRegistry names: the WeChat / QQ / Sina sign-in of the framework,
 * whose platform SDK is a stand-in (no platform app installed; an authorisation completes only
 * with what was set for it).
 */
public class SocialService extends com.velnenex.framework.share.SocialService implements ISocialService {
    /** The framework's one instance (it is made as this class), so the app and ServiceLocator share it. */
    public static SocialService getInstance() {
        // The cast throws ClassCastException unless the framework's singleton was created as this
        // subclass.
        return (SocialService) com.velnenex.framework.share.SocialService.getInstance();
    }
}
