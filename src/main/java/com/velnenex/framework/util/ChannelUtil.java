/*
 * Works out the app's distribution channel and builds a Base64-encoded JSON snapshot of device,
 * network, account and page details. resolveChannel tries four sources in turn: a debug override,
 * a static in-memory value, a preference entry tied to the installed version code, and a marker
 * entry inside the installed APK. If all of these are empty it falls back to a default, and
 * getChannel then cuts the result down to a short numeric code. buildDeviceInfo combines that
 * code, the previous-to-current page path from the activity stack watcher and many device
 * identifiers. An optional static transformer can rewrite the JSON before it is encoded. All state
 * is static, so setDefaultChannel only matters while no non-empty channel is cached, except in
 * debug mode, where the default is read on every call.
 */
package com.velnenex.framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.velnenex.framework.account.AccountManager2;
import com.velnenex.framework.base.FrameworkActivity;
import com.velnenex.framework.base.FrameworkFragment;
import com.velnenex.framework.config.ConfigManager;
import com.velnenex.framework.devicedns.DeviceDnsManager;
import com.velnenex.framework.lifecycle.ForegroundActivityProvider;
import com.velnenex.framework.watcher.ActivityStackWatcher;
import com.velnenex.sdk.common.watcher.WatcherManager;
import com.velnenex.sdk.core.ActivityStack;
import com.velnenex.sdk.core.Logger;
import com.velnenex.sdk.core.NetworkInfo;
import com.velnenex.sdk.core.StringUtil;
import com.velnenex.sdk.core.UniqueIdUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class ChannelUtil {

    private static final String TAG = "ChannelUtil";
    private static final String CHANNEL_KEY = "cztchannel";
    private static final String CHANNEL_VERSION_KEY = "cztchannel_version";

    /**
     * Process-wide cache filled by resolveChannel; once non-empty it short-circuits every later
     * non-debug lookup.
     */
    private static String channel; // 当前正在使用的Channel
    /**
     * Returned directly in debug mode and used as the last fallback otherwise; it may be null if
     * never set, and then resolveChannel keeps retrying the other sources on each call.
     */
    private static String defaultChannel; // 未读取到渠道时使用的Channel
    private static String customParam;
    /**
     * Starts as "" so the getter never returns null before a setter call, unless null is passed
     * in.
     */
    private static String extraChannel = "";

    /**
     * Left-pads a one- to three-character id with zeros to three characters, e.g. "7" becomes
     * "007" and "42" becomes "042". Any other length, including empty or longer than three, yields
     * "".
     */
    @Deprecated
    public static String padChannelId(Context context, String channelStr) {
        StringBuffer buffer = new StringBuffer();
        if (channelStr.length() == 1) {
            buffer.append("00").append(channelStr);
        } else if (channelStr.length() == 2) {
            buffer.append("0").append(channelStr);
        } else if (channelStr.length() == 3) {
            buffer.append(channelStr);
        }
        return buffer.toString();
    }

    public static void setDefaultChannel(String channel) {
        ChannelUtil.defaultChannel = channel;
    }

    public static void setCustomParam(String param) {
        ChannelUtil.customParam = param;
    }

    public static String getCustomParam() {
        return ChannelUtil.customParam;
    }

    /**
     * Cheapest source first. Only a value read from the APK is written to preferences, so the
     * default is never persisted and a later call still re-checks the APK if the default is empty.
     */
    public static String resolveChannel(Context context) {

        // 调试模式，读取默认渠道号
        if (ConfigManager.getInstance(context).isDebug()) {
            return defaultChannel;
        }

        // 内存缓存
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        // 存储缓存
        channel = loadSavedChannel(context);
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        // 加载
        channel = readChannelFromApk(context, CHANNEL_KEY);
        if (!TextUtils.isEmpty(channel)) {
            saveChannel(context, channel);
            return channel; // 有值直接返回
        }

        if (StringUtil.isNull(channel)) {
            channel = defaultChannel;
        }
        return channel;
    }

    /**
     * Scans the APK's zip entries for the first name starting with "META-INF/" plus key and keeps
     * the text after the first underscore. For example, "META-INF/cztchannel_abc_12" splits into
     * three parts and yields "abc_12".
     */
    private static String readChannelFromApk(Context context, String key) {

        String channel = "";
        String apkSource = context.getApplicationInfo().sourceDir;

        // 从apk包中获取，META-INF/key
        String prefix = "META-INF/" + key;

        ZipFile zipFile = null;
        try {
            // No APK path (e.g. under a host without an installed APK) counts as a missing file.
            if (apkSource == null) throw new FileNotFoundException("no apk path");
            zipFile = new ZipFile(apkSource);

            Enumeration enumeration = zipFile.entries();
            ZipEntry zipEntry;
            String entryName;

            while (enumeration.hasMoreElements()) {
                zipEntry = (ZipEntry) enumeration.nextElement();
                entryName = zipEntry.getName();
                if (entryName.startsWith(prefix)) {
                    channel = entryName;
                    break;
                }
            }

        } catch (FileNotFoundException e) {
            // apk 文件不存在时渠道为空
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != zipFile) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // If no entry matched, channel is "", which splits into one element and ends up as "". A
        // name ending in a bare underscore also gives one element, because split drops trailing
        // empty strings.
        String[] channelArr = channel.split("_");

        if (channelArr != null && channelArr.length >= 2) {
            // 解析字符串
            channel = channel.substring(channelArr[0].length() + 1);
        } else {
            channel = "";
        }

        return channel;
    }

    /**
     * Strings of ten characters or fewer come back unchanged. Longer ones keep characters 7 to 10
     * and shed up to three leading zeros, e.g. "abcdefg0042xyz" gives "0042", then "042", then
     * "42"; "0000" stops at "0".
     */
    @NonNull
    private static String extractChannelCode(String channel) {
        if (channel.length() > 10) {
            channel = channel.substring(7, 11);

            // 去除前面的0
            if (channel.startsWith("0")) {
                channel = channel.substring(1, 4);
                if (channel.startsWith("0")) {
                    channel = channel.substring(1, 3);
                    if (channel.startsWith("0")) {
                        channel = channel.substring(1, 2);
                    }
                }
            }
        }
        return channel;
    }

    /**
     * Stores the version code next to the channel so loadSavedChannel can reject the entry after
     * the app is updated to a different version.
     */
    private static void saveChannel(Context context, String value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CHANNEL_KEY, value);
        editor.putInt(CHANNEL_VERSION_KEY, getVersionCode(context));
        editor.commit();
    }

    /**
     * Returns "" if the version code is unknown (-1), if nothing was ever saved, or if the saved
     * version differs, which sends resolveChannel back to the APK.
     */
    private static String loadSavedChannel(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int versionCode = getVersionCode(context);
        String channel;
        if (versionCode == -1) {
            channel = "";
        } else {
            int savedVersion = sp.getInt(CHANNEL_VERSION_KEY, -1);
            if (savedVersion == -1) {
                channel = "";
            } else {
                channel = versionCode == savedVersion ? sp.getString(CHANNEL_KEY, "") : "";
            }
        }
        return channel;
    }

    /**
     * -1 signals failure to callers; loadSavedChannel treats it as "no valid cache".
     */
    private static int getVersionCode(Context context) {
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionCode = -1;
        }
        return versionCode;
    }

    /**
     * Returns "" when no watcher is registered or the lookup throws, so callers get a string
     * unless the watcher itself returns null.
     */
    public static String getCurrentActivityName() {
        String className = "";
        try {
            ActivityStackWatcher watcher = (ActivityStackWatcher) WatcherManager.getInstance().getWatcher(ActivityStackWatcher.NAME);
            if (watcher == null) {
                return "";
            } else {
                className = watcher.getCurrentActivityName();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return className;
    }

    /**
     * Builds "previous->current", each side prefixed by its recorded fragment when fragmentMap has
     * one. For example, "ListFragment:MainActivity->DetailActivity".
     */
    public static String getActivityPath() {
        String path = "";
        try {
            ActivityStackWatcher watcher = (ActivityStackWatcher) WatcherManager.getInstance().getWatcher(ActivityStackWatcher.NAME);
            if (watcher == null) {
                return "";
            }
            String preActivityName = watcher.getPreActivityName();
            String preFragmentName = ActivityStackWatcher.fragmentMap.get(preActivityName);
            String currentActivityName = watcher.getCurrentActivityName();
            String currentFragmentName = ActivityStackWatcher.fragmentMap.get(currentActivityName);
            path = joinPageNames(preFragmentName, preActivityName) + "->" + joinPageNames(currentFragmentName, currentActivityName);
            Logger.debug(TAG, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    private static String joinPageNames(String fragmentName, String activityName) {
        String ret = "";
        if (!TextUtils.isEmpty(fragmentName)) {
            ret = fragmentName + ":" + activityName;
        } else {
            ret = activityName;
        }

        return ret;
    }

    /**
     * Runs the getprop shell command and returns the first output line. This blocks until the
     * process writes, and it returns "" on any failure, or null if the output is empty.
     */
    public static String getSystemProperty(String key) {
        BufferedReader bufferedReader = null;
        Process process = null;
        String ret = "";
        try {
            process = Runtime.getRuntime().exec("getprop " + key);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            ret = bufferedReader.readLine();
            bufferedReader.close();
            return ret;
        } catch (Exception e) {
        } finally {
            if(bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException E) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return ret;
    }

    public static String getEncryptedDeviceInfo(Context context) {
        return buildDeviceInfo(context, false);
    }

    /**
     * Returns null if any step throws, so callers must handle a null result. With removeChannel
     * true, the keys source, channelid and v are left out, the same three that stripChannelFields
     * deletes.
     */
    public static String buildDeviceInfo(Context context, boolean removeChannel) {
        String deviceInfoString;
        try {
            String path = getActivityPath();
            String channel = getChannel(context);
            String network_type = NetworkInfo.getNetworkTypeName(context);
            int apn = NetworkInfo.getApnType(context);
            String ua = ActivityStack.getUserAgent();
            String osversion = ActivityStack.getOsVersion();
            String appVersion = AppInfoUtil.getPackageInfo(context).versionName;
            JSONObject deviceInfo = new JSONObject();
            // The system property is read only off the main thread, because getSystemProperty
            // starts a process and waits on its output.
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                deviceInfo.put("romversion", getSystemProperty("ro.build.version.opporom"));
            }
            deviceInfo.put("ot", network_type);
            deviceInfo.put("ua", ua);
            // The fixed value "2" is sent as the os field for every request built here.
            deviceInfo.put("os", "2");
            deviceInfo.put("manufacturer", Build.MANUFACTURER);
            deviceInfo.put("serial", Build.SERIAL);

            deviceInfo.put("osversion", osversion);
            deviceInfo.put("sdkversion", Build.VERSION.SDK_INT);
            deviceInfo.put("openudid", ActivityStack.getOpenUdid(context));

            deviceInfo.put("apn", apn + "");
            deviceInfo.put("uid", AccountManager2.getInstance().getUserId());
            deviceInfo.put("buildv", appVersion);

            String mac = ActivityStack.getMacAddress(context);
            deviceInfo.put("mac", mac);
            deviceInfo.put("androidid", ActivityStack.getAndroidId(context));
            String imei = UniqueIdUtils.getDeviceInfo(context, UniqueIdUtils.DEVICES_INFO.IMEI);
            // Missing identifiers are sent as "" rather than omitted, so the key is always
            // present.
            deviceInfo.put("imei", (imei == null) ? "" : imei);
            String mac_real = UniqueIdUtils.getDeviceInfo(context, UniqueIdUtils.DEVICES_INFO.MAC);
            deviceInfo.put("mac_real", (mac_real == null) ? "" : mac_real);

            String imsi = ActivityStack.getImsi(context);
            // imsi and dna, unlike imei, are added only when they have a value.
            if (!StringUtil.isNull(imsi)) {
                deviceInfo.put("imsi", imsi);
            }
            if (!StringUtil.isEmpty(DeviceDnsManager.getInstance().getDna())) {
                deviceInfo.put("dna", DeviceDnsManager.getInstance().getDna());
            }

            if (!removeChannel) {
                deviceInfo.put("source", path);
                deviceInfo.put("channelid", channel);
                deviceInfo.put("v", appVersion);
            }
            // 友盟页面统计用deviceid、mac
            deviceInfo.put("umengid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            deviceInfo.put("umengmac", getWlanMacAddress());

            // 外部可对设备信息进行二次处理
            if (getJsonTransformer() != null)
                deviceInfo = getJsonTransformer().transform(deviceInfo);

            deviceInfoString = new String(Base64Util.encode(deviceInfo.toString().getBytes()));
        } catch (Exception e) {
            Logger.error(e.getLocalizedMessage());
            deviceInfoString = null;
        }
        return deviceInfoString;
    }

    /**
     * Holds the first successfully read interface address, or "" after a failure that threw. It
     * stays null if reading a line failed, which allows a retry on the next call.
     */
    private static String cachedMacAddress; // 缓存mac_address字段

    /**
     * Reads the first line of the wlan0 address file, or of eth0 if wlan0 is absent. If both are
     * missing, the outer catch caches "" for the rest of the process.
     */
    private static String getWlanMacAddress() {
        String macAddress = null;
        try {
            if (null != cachedMacAddress) {
                return cachedMacAddress;
            }

            FileReader fileReader;
            try {
                fileReader = new FileReader("/sys/class/net/wlan0/address");
            } catch(FileNotFoundException fileNotFOundException) {
                fileReader = new FileReader("/sys/class/net/eth0/address");

            }
            if (null != fileReader) {
                BufferedReader bufferedReader = null;
                try {
                    bufferedReader = new BufferedReader(fileReader, 1024);
                    macAddress = bufferedReader.readLine();
                } catch (IOException e) {
                    macAddress = null;
                } finally {
                    if (fileReader != null) {
                        try {
                            fileReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            cachedMacAddress = macAddress;
        } catch (Exception e) {
            e.printStackTrace();
            cachedMacAddress = "";
            macAddress = cachedMacAddress;
        }
        return macAddress;
    }

    /**
     * Hook for callers to add, drop or rewrite device-info keys just before encoding.
     */
    public interface JsonTransformer {
        JSONObject transform(JSONObject source) ;
    }

    public static JsonTransformer getJsonTransformer() {
        return jsonTransformer;
    }

    public static void setJsonTransformer(JsonTransformer transformer) {
        jsonTransformer = transformer;
    }

    /**
     * Null means buildDeviceInfo encodes its JSON unchanged.
     */
    private static JsonTransformer jsonTransformer = null;

    /**
     * 删除 encodeDeviceInfo 中的 source、channelid、v 字段后重新编码返回，出错时原样返回
     *
     * @param encodeDeviceInfo 编码后的设备信息
     */
    public static String stripChannelFields(String encodeDeviceInfo) {
        String jsonString;
        try {
            // 解码
            jsonString = new String(Base64Util.decode(encodeDeviceInfo.getBytes()));
            JSONObject json = new JSONObject(jsonString);
            if (json.has("source")) {
                json.remove("source");
            }
            if (json.has("channelid")) {
                json.remove("channelid");
            }
            if (json.has("v")) {
                json.remove("v");
            }
            jsonString = new String(Base64Util.encode(json.toString().getBytes()));
        } catch (Exception e) {
            Logger.error(e.getLocalizedMessage());
            jsonString = encodeDeviceInfo;
        }
        return jsonString;
    }

    /**
     * Falls back to "30" when no source gave a channel; otherwise the value goes through
     * extractChannelCode.
     */
    public static String getChannel(Context context) {
        String channel = resolveChannel(context);
        String retVal = "";
        if (!StringUtil.isEmpty(channel)) {
            retVal = extractChannelCode(channel);
        } else {
            retVal = "30";
        }
        return retVal;
    }

    /**
     * Returns a fixed simple class name, so a home activity with a different simple name, or a
     * subclass, is not treated as the home page.
     */
    public static String getHomePageName() {
        // Compared against the simple class name of the top activity in getPageTime.
        return "HomeActivity";

    }

    public static void setExtraChannel(String extraChannel) {
        ChannelUtil.extraChannel = extraChannel;
    }

    public static String getExtraChannel() {
        return extraChannel;
    }

    /**
     * 首页取当前可见 Fragment 的页面时间，其他页面取 Activity 的页面时间
     */
    public static String getPageTime() {
        String pageTime = "";
        // A top activity that is null or not a FrameworkActivity falls to the else branch and gets
        // the current time in milliseconds as text.
        Activity activity = ForegroundActivityProvider.getInstance().getActivityTracker().getTopActivity();
        if (activity != null && activity instanceof FrameworkActivity) {
            if (TextUtils.equals(activity.getClass().getSimpleName(), getHomePageName())) {
                // On the home page, a visible FrameworkFragment's time wins. Without one, the code
                // falls through to the activity's own page time.
                Fragment fragment = ((FrameworkActivity) activity).getCurrentVisibleFragment();
                if (fragment != null && fragment instanceof FrameworkFragment) {
                    return ((FrameworkFragment) fragment).getPageTime();
                }
            }
            pageTime = ((FrameworkActivity) activity).getPageTime();
        } else {
            pageTime = "" + System.currentTimeMillis();
        }

        return pageTime;
    }

}
