/*
 * Keeps per-group patch state in private SharedPreferences files named PREFIX plus the group. Each
 * downloaded version is a boolean key set to true, and MONITOR_KEY holds a startup-monitor switch.
 * PatchApkManager asks isDownloadNeeded before downloading and calls markValid after a download
 * succeeds.
 */
package com.velnenex.framework.patch;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnenex.framework.http.api.HostConfig;
import com.velnenex.sdk.common.download.manager.ReminderNotifier;
import com.velnenex.sdk.core.StringUtil;

import java.io.File;

/**
 * 热补丁有效状态记录存储
 *
 */
public class PatchValidStore {
    private static final String PREFIX = "_sp_patch_valid_";//存储补丁的sp的前缀
    private static final String MONITOR_KEY = "monitor-period-patch";
    private Context context;

    public PatchValidStore(Context context) {
        this.context = context;
    }

    /**
     * 补丁是否通过了url合法检测和补丁是否已下载检测，详见isValid()方法
     *
     * @param info
     * @return
     */
    boolean isDownloadNeeded(PatchInfo info) {
        // Needs info, a non-empty group and url, and no stored flag. For example, group "g" with
        // version "2" already marked gives false.
        return info != null && !StringUtil.isEmpty(info.group) && !StringUtil.isEmpty(info.url) && !isValid(info.group, info.version);
    }

    /**
     * 补丁是否已经下载过，如果是则返回true （之前下载过的补丁不需要重复下载）
     *
     * @param pGroup
     * @param md5
     * @return
     */
    boolean isValid(String pGroup, String md5) {
        return readValid(pGroup, md5);
    }

    boolean readValid(String pGroup, String md5) {
        // An empty group reads as not downloaded, and no preferences file is opened.
        return StringUtil.isEmpty(pGroup) ? false : prefs(pGroup).getBoolean(toKey(md5), false);
    }

    File downloadPatch(String url, String fileDir) {
        return ReminderNotifier.getInstance(context).downloadSync(HostConfig.resolve(url), fileDir, false);
    }

    /**
     * 存储补丁，sp存入md5:true ，所以isDownloadNeeded()检测的是下载到本地的md5，从而判断本地已下载补丁
     *
     * @param pGroup
     * @param md5
     */
    public void markValid(String pGroup, String md5) {
        // commit writes synchronously, so a following isValid sees the flag at once.
        prefs(pGroup).edit().putBoolean(toKey(md5), true).commit();
    }

    String toKey(String md5) {
        // String.valueOf turns a null version into the key "null", so all unversioned patches in
        // one group share a single flag.
        return String.valueOf(md5);
    }

    private SharedPreferences prefs(String pGroup) {
        return context.getSharedPreferences(PREFIX + pGroup, 0);
    }

    /**
     * 加载补丁后的启动监测是否开启
     *
     * @param pGroup
     * @param enabled
     */
    void setMonitorEnabled(String pGroup, boolean enabled) {
        prefs(pGroup).edit().putBoolean(MONITOR_KEY, enabled).commit();
    }

    boolean isMonitorEnabled(String pGroup) {
        // Defaults to true when the switch was never set for the group.
        return prefs(pGroup).getBoolean(MONITOR_KEY, true);
    }

    boolean clearPrefs(String pGroup) {
        return prefs(pGroup).edit().clear().commit();
    }
}
