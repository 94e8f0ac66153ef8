/*
 * Interface bound to the "SyRouterToCalendar" protocol name. Through it the calendar module gets
 * the cycle length, opens the mode change screen, sets an avatar view, reads the update and
 * first-launch flags, and opens settings.
 */
package com.velnenex.calendar.procotol.router.stub;

import android.app.Activity;

import com.meiyou.framework.summer.ProtocolShadow;
import com.velnenex.framework.ui.views.RoundedImageView;

/**
 * What the calendar module asks of the app ("SyRouterToCalendar").
 */
@ProtocolShadow("SyRouterToCalendar")
public interface SyRouterToCalendarStub {
    int getMenstrualCircle();

    void enterActivityModeChangeActivity(int mode);

    void setAvatar(Activity activity, RoundedImageView avatarView);

    boolean isAppUpdate();

    boolean isAppFirst();

    void jumpToSetting();
}
