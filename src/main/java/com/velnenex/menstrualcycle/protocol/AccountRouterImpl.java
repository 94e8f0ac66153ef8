/*
 * Implements the AccountRouter protocol for the account module. The first-start check delegates to
 * a new SyRouterToCalendarImpl. The home jump starts HomeActivity's intent from the application
 * context.
 */
package com.velnenex.menstrualcycle.protocol;

import com.meiyou.framework.summer.Protocol;
import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.menstrualcycle.ui.HomeActivity;

/**
 * What the account module asks of the app ("AccountRouter").
 */
@Protocol("AccountRouter")
public class AccountRouterImpl {

    /** The app's own first-start flag (kept by SyRouterToCalendarImpl). */
    public boolean isAppFistStart() {
        // A fresh instance is enough, since the first-start result is held in static fields and
        // computed once per process.
        return new SyRouterToCalendarImpl().isAppFirst();
    }

    public void jumpToHomeActivity() {
        AppContextHolder.getContext().startActivity(HomeActivity.getHomeIntent());
    }
}
