/*
 * Keeps an access token, its expiry value and a user id both in memory and in the prefs inherited
 * from AuthPrefs. The constructor loads the three stored values, loadFromBundle replaces them in
 * memory, and save writes them back, so values taken from a bundle outlive the object only after
 * save is called.
 */
package com.velnenex.framework.share.sdk.params;

import android.content.Context;
import android.os.Bundle;

import com.velnenex.framework.share.sdk.AuthPrefs;
import com.velnenex.framework.share.sdk.log.ShareLog;

public class AccessTokenStore extends AuthPrefs {

    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_IN = "expires_in";
    private static final String KEY_UID = "uid";

    private String accessToken = null;
    private String expiresIn = null;
    private String uid = null;

    public AccessTokenStore(Context context, String appKey) {
        super(context, appKey);
        accessToken = prefs.getString(KEY_ACCESS_TOKEN, null);
        uid = prefs.getString(KEY_UID, null);
        expiresIn = prefs.getString(KEY_EXPIRES_IN, null);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getStoredExpiresIn() {
        return expiresIn;
    }

    public String getUserId() {
        return uid;
    }

    /**
     * Missing keys become null and overwrite any value loaded from prefs; nothing is written to
     * prefs until save.
     */
    public AccessTokenStore loadFromBundle(Bundle map) {
        accessToken = map.getString(KEY_ACCESS_TOKEN);
        expiresIn = map.getString(KEY_EXPIRES_IN);
        uid = map.getString(KEY_UID);
        return this;
    }

    public String getUid() {
        return uid;
    }

    /**
     * 是否已经获取Token
     */
    public boolean hasAccessToken() {
        // Only null means no token: an empty string still counts as present, and expiresIn is not
        // consulted.
        return accessToken != null;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public void save() {
        prefs.edit().putString(KEY_ACCESS_TOKEN, accessToken)
                .putString(KEY_EXPIRES_IN, expiresIn)
                .putString(KEY_UID, uid)
                .commit();
        ShareLog.log("save auth succeed");
    }

    public void clear() {
        // Removes every key in prefs but leaves the three fields in memory as they are.
        prefs.edit().clear().commit();
    }

}
