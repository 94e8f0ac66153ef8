package com.velnenex.menstrualcycle.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velnenex.menstrualcycle.ui.setting.UserDataController;
import com.velnenex.sdk.core.NetworkInfo;

/**
 * When the network comes back, the profile not yet uploaded is sent.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkInfo.isConnected(context)) {
            UserDataController.getInstance().syncUserData();
        }
    }
}
