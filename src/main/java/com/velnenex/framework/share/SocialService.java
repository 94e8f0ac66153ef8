/*
 * Process-wide entry point for social sign-in. It holds a SocialConfig and the Activity set by
 * prepare, and checks whether a client app is installed by looking up its package. Authorisation
 * and user-info requests go through PlatformSdk. Each outcome is reported to the caller's listener
 * on the calling thread.
 */
package com.velnenex.framework.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.velnenex.stubs.social.PlatformSdk;

import java.util.Map;

/**
 * Sign-in with the social platforms (WeChat, QQ, Sina). The platforms' own SDKs are represented
 * by PlatformSdk.
 */
public class SocialService implements com.velnenex.app.common.service.ISocialService {
    private static final SocialService INSTANCE = new com.velnenex.share.SocialService();
    private final SocialConfig config = new SocialConfig();
    /**
     * Set only by prepare; doAuthVerify and getPlatformInfo use the Activity passed to them
     * instead.
     */
    private Activity activity;

    public static SocialService getInstance() {
        return INSTANCE;
    }

    public SocialConfig getConfig() {
        return config;
    }

    /** Binds the next platform calls to this screen. */
    public void prepare(Activity activity) {
        this.activity = activity;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is passed straight to PlatformSdk, with no filtering by request code.
        PlatformSdk.onActivityResult(requestCode, resultCode, data);
    }

    public boolean getWechatInstalled(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public boolean getQQInstalled(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is absent, and that
            // exception becomes false; flags 0 asks for no extra package detail.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void doAuthVerify(Activity activity, ShareType type, ShareAuthListener listener) {
        listener.onStart(type);
        // A null bundle from PlatformSdk is treated as a cancel, never as an error.
        Bundle data = PlatformSdk.authorize(activity, type.name());
        if (data == null) {
            listener.onCancel(type);
        } else {
            listener.onComplete(data, type);
        }
    }

    public void getPlatformInfo(Activity activity, ShareType type, PlatformInfoListener listener) {
        listener.onStart();
        Map<String, String> info = PlatformSdk.getUserInfo(activity, type.name());
        if (info == null) {
            // PlatformSdk gives no detail on a null result, so the status is -1 and the message is
            // fixed.
            listener.onError(-1, "获取用户信息失败");
        } else {
            listener.onComplete(200, info);
        }
        // onFinish follows both outcomes, so work placed there runs after success and after
        // failure.
        listener.onFinish();
    }
}
