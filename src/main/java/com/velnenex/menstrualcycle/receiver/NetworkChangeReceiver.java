/*
 * Reacts to network broadcasts. On connect it asks UserDataController to sync the user data. On
 * disconnect, when the sync status is non-zero, it dispatches -5040 through ErrorReporter.
 */
package com.velnenex.menstrualcycle.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velnenex.app.common.util.ErrorReporter;
import com.velnenex.calendar.sync.SyncManager;
import com.velnenex.menstrualcycle.ui.setting.UserDataController;
import com.velnenex.sdk.core.NetworkInfo;

/**
 * When the network comes back, the profile not yet uploaded is sent; when it goes with records
 * not yet synced, -5040 is reported (the calendar's unsynced tip).
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkInfo.isConnected(context)) {
            UserDataController.getInstance().syncUserData();
        } else if (SyncManager.getInstance(context).getSyncStatus() != 0) {
            ErrorReporter.getInstance().dispatch(-5040, "");
        }
    }
}
