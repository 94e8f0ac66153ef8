/*
 * Plain holder for a patch's download URL, version and group, read by PatchApkManager and
 * PatchValidStore.
 */
package com.velnenex.framework.patch;

import com.velnenex.sdk.core.Logger;

public class PatchInfo {
    public String url;
    public String version;
    public String group;

    public PatchInfo(String md5, String version, String url, String group) {
        this.url = url;
        this.group = group;
        this.version = version;
    }

    @Deprecated //请使用传version的构造函数
    public PatchInfo(String md5, String url, String group) {
        // 旧版本的patch没有版本号
        Logger.error("Patch", "no patch version!!!");
        // This constructor leaves version null, which PatchValidStore turns into the key "null".
        this.url = url;
        this.group = group;
    }

}
