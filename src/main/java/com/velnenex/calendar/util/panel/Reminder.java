/*
 * Loads the user's avatar into a RoundedImageView by asking the router stub made through
 * ProtocolInterpreter to set it. refresh does nothing after recycle() or when the view is of
 * another type.
 */
package com.velnenex.calendar.util.panel;

import android.app.Activity;
import android.view.View;

import com.meiyou.framework.summer.ProtocolInterpreter;
import com.velnenex.calendar.procotol.router.stub.SyRouterToCalendarStub;
import com.velnenex.framework.ui.views.RoundedImageView;

/**
 * Avatar helper of the day panel: shows the user's avatar in the avatar view.
 */
public class Reminder {

    private Activity activity;
    private View avatarView;

    public Reminder(Activity activity, View avatarView) {
        this.activity = activity;
        this.avatarView = avatarView;
    }

    public void refresh() {
        if (activity == null || !(avatarView instanceof RoundedImageView)) {
            return;
        }
        ProtocolInterpreter.getDefault().create(SyRouterToCalendarStub.class)
                .setAvatar(activity, (RoundedImageView) avatarView);
    }

    public void recycle() {
        // Dropping both references lets the activity and view be freed; later refresh calls return
        // early.
        activity = null;
        avatarView = null;
    }
}
