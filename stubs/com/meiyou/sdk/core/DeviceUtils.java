// Stand-in for the outside device helper (not served by any registry): the device id is the
// ANDROID_ID of the device.
package com.meiyou.sdk.core;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
