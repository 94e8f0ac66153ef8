/*
 * Sends device details and analytics events to a QA test server only when config.enabled is true
 * and ConfigManager reports QA testing on. The constructor turns config.enabled off in release
 * mode. uploadDeviceInfo and reportSerial hand their work to network tasks, the latter on a serial
 * queue. recordEvent copies the event map into a SendEventTask that runs in the background. Every
 * payload goes through EventSender to a QaTestUrl endpoint, and failures are only printed, never
 * returned to the caller.
 */
package com.velnenex.framework.qatest;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;

import com.meiyou.sdk.core.DeviceUtils;
import com.meiyou.sdk.core.LogUtils;
import com.velnenex.framework.EventFilter;
import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.framework.app.UserManager;
import com.velnenex.framework.base.FrameworkController;
import com.velnenex.framework.config.ConfigManager;
import com.velnenex.framework.http.ParamRequest;
import com.velnenex.framework.statistics.BackgroundTask;
import com.velnenex.framework.statistics.EventSender;
import com.velnenex.framework.statistics.EventType;
import com.velnenex.framework.statistics.GaConstant;
import com.velnenex.framework.storage.PrefsStore;
import com.velnenex.framework.util.AppInfoUtil;
import com.velnenex.framework.util.ChannelUtil;
import com.velnenex.sdk.wrapper.task.NetworkTask;

import java.util.HashMap;

/**
 * 上传探测
 *
 */
public class QaTestController extends FrameworkController{
    public static final String TYPE_QATEST = "qatest";
    public static final String COMPANY = "exampleco";
    public static final String WIRED_SSID = "wiredssid";
    public static final String ANDROID_WIFI = "AndroidWifi";
    private static final String TAG = "QaTestController";
    private static QaTestController instance;
    private static String cachedSsid = "";
    /**
     * setConfig replaces this object wholesale, so a config set there also drops the release-mode
     * switch-off made in the constructor.
     */
    private QaTestConfig config = new QaTestConfig();//上传配置

    public static QaTestController getInstance() {
        if (instance == null) {
            instance = new QaTestController();
        }
        return instance;
    }

    public QaTestController() {
        try {
            // If reading the mode throws, enabled stays true and isEnabled still has the final
            // say.
            if (ConfigManager.getInstance(AppContextHolder.getContext()).isReleaseMode()) {
                config.enabled =false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void setConfig(@NonNull QaTestConfig config) {
        this.config = config;
    }

    /**
     * 在线上测试时，上传应用的信息
     *
     */
    public void uploadDeviceInfo(final Context context) {
        // Both flags are checked on the calling thread. The package data is gathered later, inside
        // the task.
        if (config.enabled && isEnabled(context)) {
            submitNetworkTask("uploadInfo", new NetworkTask() {
                @Override
                public void run() {
                    try {
                        LogUtils.info(TAG, "QaTestManager :postDevice");
                        String channelId = ChannelUtil.getChannel(context);
                        String versionName = AppInfoUtil.getPackageInfo(context).versionName;
                        int versionCode = AppInfoUtil.getPackageInfo(context).versionCode;
                        String myclient = ChannelUtil.resolveChannel(context);

                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("umengKey", PrefsStore.getString("umeng_key", context));
                        params.put("channelId", channelId);
                        params.put("packageName", context.getPackageName());
                        params.put("versionName", versionName);
                        params.put("versionCode", versionCode + "");
                        params.put("myclient",myclient);
                        EventSender.send(context, null, QaTestUrl.PKG_INFO_URL, params, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    public void reportSerial(final Context context, final HashMap map) {
        if (!config.enabled) {
            return;
        }
        // reportSerial sends nothing while filterPages is on, whatever the map holds.
        if (config.filterPages) {
            return;
        }
        if (isEnabled(context)) {
            submitSerialNetworkTask(TYPE_QATEST, new NetworkTask() {
                @Override
                public void run() {
                    try {
                        // These fields are written into the caller's own map, not a copy. date is
                        // in whole seconds, so 12345 ms becomes 12.
                        map.put("uid", UserManager.getInstance().getUserId());
                        map.put("deviceid",DeviceUtils.getDeviceId(context));

                        PackageInfo packageInfo = AppInfoUtil.getPackageInfo(context);
                        map.put("packageName", packageInfo.packageName);
                        map.put("versionName", packageInfo.versionName);
                        long time = System.currentTimeMillis() / 1000L;
                        map.put("date", time);
                        map.put("platform", "android");
                        EventSender.send(context, null, QaTestUrl.UMENG_URL, map, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    public void recordEvent(final Context context, final HashMap map, final EventType eventType, final String path) {
        if (!config.enabled) {
            return;
        }
        if (isPageExcluded(path)) {
            return;
        }
        // The copy keeps fields that SendEventTask adds, such as from-type and path, out of the
        // caller's map. It also shields the task from later changes to that map.
        HashMap copiedMap = new HashMap(map);
        if (isEnabled(context)) {
            new SendEventTask(context, eventType, copiedMap, path).execute();
        }
    }

    public static boolean isEnabled(Context context) {
        boolean result = false;
        try {
            // Any exception while reading the flag counts as disabled.
            result = ConfigManager.getInstance(context).isQaTestEnabled();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }



    private static String getWifiSsid(Context context) {
        String ssid = "";
        try {
            if (context == null) {
                return ssid;
            }
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            if (info != null) {
                ssid = info.getSSID();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssid;
    }


    public boolean isPageExcluded(String path) {
        // With filterPages on, only paths containing "page" pass: "/home/page" is kept and "/home"
        // is excluded. In that case path must be non-null, since contains is called on it. With
        // filterPages off, nothing is excluded.
        return config.filterPages && !path.contains("page");
    }


    /**
     * Background task that adds source info and sends one event. doInBackground simply delegates
     * to sendEvent.
     */
    private class SendEventTask extends BackgroundTask<Void, Void, Boolean> {

        private final EventType eventType;
        private final Context context;
        private final HashMap params;
        private final String path;

        SendEventTask(Context context, EventType eventType, HashMap params, String path) {
            this.eventType = eventType;
            this.context = context;
            this.params = params;
            this.path = path;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return sendEvent(params);
        }

        protected Boolean sendEvent(Void... params) {
            try {
                ParamRequest paramRequest = EventSender.buildRequest(context);
                // from-type and from-params are added only for event types that EventFilter
                // selects, and only when GaConstant reports a non-zero type.
                if (EventFilter.needsFromInfo(eventType)) {
                    int type = GaConstant.getFromType();
                    if (type != 0) {
                        this.params.put("from-type", type);
                        this.params.put("from-params", GaConstant.getFromParams());
                    }
                }
                // Fragment events go to HOMEPAGE_URL without a path. Every other type goes to
                // BI_URL with path added, even when path is null.
                if (eventType.equals(EventType.TYPE_FRAGMENT)) {
                    EventSender.send(context,paramRequest,QaTestUrl.HOMEPAGE_URL,this.params,null);
                }else {
                    this.params.put("path", path);
                    EventSender.send(context,paramRequest,QaTestUrl.BI_URL,this.params,null);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is always null, whether or not sending succeeded.
            return null;
        }
    }
}
