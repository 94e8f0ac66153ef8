// Stand-in for the outside analytics set-up library. The real one is served (as an aar that also
// holds MobclickAgent), but it is made to report usage to its maker's servers, and a run here may
// reach no outside address; so this one records the settings it is given and sends nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean logEnabled;
    private static String appKey;
    private static String channel;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * Stores key and channel only; Umeng's init also uses the other arguments.
     */
    public static void init(Context context, String key, String channelName, int deviceType, String pushSecret) {
        appKey = key;
        channel = channelName;
    }
}
