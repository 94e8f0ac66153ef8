/*
 * Callback of SocialService.doAuthVerify, which calls onStart and then either onCancel, when no
 * bundle comes back, or onComplete; doAuthVerify itself never calls onError.
 */
package com.velnenex.framework.share;

import android.os.Bundle;

/**
 * Steps of a platform authorisation; onComplete's bundle carries uid, openid, unionid, access_token.
 */
public interface ShareAuthListener {
    void onStart(ShareType type);

    void onComplete(Bundle data, ShareType type);

    void onError(AuthException e, ShareType type);

    void onCancel(ShareType type);
}
