/*
 * Implements the SyRouterToCalendar protocol for the calendar module. It supplies the cycle length
 * from UserInfoCache, opens the mode-change and settings screens, loads the default avatar, and
 * answers first-start and update checks. Those checks share static state filled once per process
 * by checkVersion().
 */
package com.velnenex.menstrualcycle.protocol;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.meiyou.framework.summer.Protocol;
import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.calendar.procotol.router.stub.SyRouterToCalendarStub;
import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.framework.ui.views.RoundedImageView;
import com.velnenex.framework.util.AppInfoUtil;
import com.velnenex.menstrualcycle.data.UserInfoCache;
import com.velnenex.menstrualcycle.ui.MyActivity;
import com.velnenex.menstrualcycle.ui.identity.ModeChangeActivity;
import com.velnenex.ui.activity.user.controller.AvatarLoader;

/**
 * What the calendar module asks of the app ("SyRouterToCalendar").
 */
@Protocol("SyRouterToCalendar")
public class SyRouterToCalendarImpl implements SyRouterToCalendarStub {
    /**
     * Static, so every instance, including the ones AccountRouterImpl creates, sees the same
     * answers. Both stay null until checkVersion runs.
     */
    private static Boolean appFirst;
    private static Boolean appUpdate;

    /** The user's cycle length. */
    public int getMenstrualCircle() {
        return UserInfoCache.getInstance(AppContextHolder.getContext()).getCycleDays();
    }

    public void enterActivityModeChangeActivity(int mode) {
        ModeChangeActivity.enterActivity(AppContextHolder.getContext(), mode);
    }

    public void setAvatar(Activity activity, RoundedImageView avatarView) {
        // Loads the user's default avatar into the view, passing null as the last argument.
        AvatarLoader.getInstance().load(activity, avatarView, UserPrefs.getInstance(activity).getDefaultAvatar(), null);
    }

    /** The settings ("me") page. */
    public void jumpToSetting() {
        MyActivity.entryActivity();
    }

    /** Whether this process is the first start of the app. */
    public boolean isAppFirst() {
        checkVersion();
        // checkVersion always sets both flags before returning, so the unboxing finds a value.
        return appFirst;
    }

    /** Whether this process is the first start after a version change. */
    public boolean isAppUpdate() {
        checkVersion();
        return appUpdate;
    }

    /**
     * With no stored version, first is true and update is false. With "1.0" stored and "1.1"
     * running, first is false and update is true. The current version is then stored, so the next
     * process sees the two versions as equal. The method is synchronized so that concurrent first
     * calls compute the flags only once.
     */
    private static synchronized void checkVersion() {
        if (appFirst != null) {
            return;
        }
        Context context = AppContextHolder.getContext();
        SharedPreferences prefs = context.getSharedPreferences("app_start", Context.MODE_PRIVATE);
        String last = prefs.getString("version", null);
        String current = AppInfoUtil.getVersionName(context);
        appFirst = last == null;
        // An unreadable version name comes back as "", so it also counts as an update when it
        // differs from the stored one.
        appUpdate = last != null && !last.equals(current);
        prefs.edit().putString("version", current).apply();
    }
}
