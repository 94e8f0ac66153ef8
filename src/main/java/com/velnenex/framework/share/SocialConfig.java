/*
 * Stores the keys of each platform. Each setter replaces that platform's entry with a new array:
 * three elements (key, secret, redirect URI) from setPlatformConfig, or two (id, key) from
 * setPlatformKeys.
 */
package com.velnenex.framework.share;

import java.util.HashMap;
import java.util.Map;

/**
 * App keys of the social platforms.
 */
public class SocialConfig {
    /**
     * One entry per platform is kept, so whichever of the two setters ran last wins.
     */
    private final Map<ShareType, String[]> keys = new HashMap<ShareType, String[]>();

    public void setPlatformConfig(ShareType type, String key, String secret, String redirectUri) {
        keys.put(type, new String[]{key, secret, redirectUri});
    }

    public void setPlatformKeys(ShareType type, String id, String key) {
        keys.put(type, new String[]{id, key});
    }

    /** {id/key, secret/key[, redirectUri]} or null. */
    public String[] getPlatformKeys(ShareType type) {
        // The stored array itself is returned, so a caller that changes its elements changes the
        // held keys.
        return keys.get(type);
    }
}
