/*
 * Downloads a hot-patch archive and keeps it as patch_signed.zip in the patch-tinker folder under
 * the app's files directory. PatchValidStore decides whether a download is needed and records
 * success per group and version. init must run before applyPatch or needsDownload, because store
 * is only created there. applyPatch checks the store, saves the URL, runs fetchPatchFile and marks
 * the version valid only when a file comes back. The patch-tmp folder holds the raw download until
 * it is copied.
 */
package com.velnenex.framework.patch;

import android.content.Context;

import com.velnenex.framework.storage.PrefsStore;
import com.velnenex.sdk.core.FileUtils;
import com.velnenex.sdk.core.Logger;

import java.io.File;

/**
 * 热修复管理类
 *
 */
public class PatchApkManager {
    private static final String TAG = "PatchApkManager";


    private static final String tmpDir = "/patch-tmp/";

    private static final String tinkerDir = "/patch-tinker/";
    /**
     * PrefsStore key that holds the URL of the last patch applyPatch decided to download.
     */
    public static final String PATCH_URL_KEY = "patch_url";//记录已下载的补丁
    private static final String signedPatchName = "patch_signed.zip";

    private static class SingletonHolder {
        static PatchApkManager instance = new PatchApkManager();
    }


    private PatchValidStore store;

    public static PatchApkManager getInstance() {
        return SingletonHolder.instance;
    }

    private PatchApkManager() {
    }

    public void init(Context context) {
        store = new PatchValidStore(context);
    }

    /**
     * 打印当前储存的所有热修复
     */
    public void printPatchFiles(Context context) {
        try {
            File patchFolder = new File(context.getFilesDir() + tinkerDir);
            if (patchFolder.exists()) {
                File[] files = patchFolder.listFiles();
                Logger.info(TAG, "jspatch patch folder size: " + files.length);
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.exists()) {
                        Logger.info(TAG, "加载应用热补丁:" + file.getAbsolutePath());
                    }
                }
            } else {
                Logger.info(TAG, "jspatch patch folder no exist");
            }
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
    }

    /**
     * 下载补丁包到本地，复制为补丁目录下的patch_signed.zip
     *
     * @param context Context
     */
    private File fetchPatchFile(Context context, PatchInfo patchInfo) {
        File finalPatchFile = null;
        try {
            if (patchInfo != null) {
                // Blocks until the download ends. A null result means it failed, and in that case
                // the tinker folder is left untouched.
                File result = store.downloadPatch(patchInfo.url, context.getFilesDir() + tmpDir);
                if (result == null) {
                    Logger.error(TAG, "下载热补丁失败");
                    return finalPatchFile;
                }
                File patchFolder = new File(context.getFilesDir() + tinkerDir);
                //先清空以前下载的
                if (patchFolder.exists()) {
                    File[] files = patchFolder.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        if (file.exists()) {
                            String path = file.getAbsolutePath();
                            if (file.delete()) {
                                Logger.error(TAG, "清空以前的热补丁文件:" + path);
                            }
                        }
                    }
                }
                //将下载好的补丁包移动到合适的位置，用来加载
                File tinkerFolder = new File(context.getFilesDir() + tinkerDir);
                if (!tinkerFolder.exists()) {
                    tinkerFolder.mkdir();
                }
                // After the clean-up the target normally no longer exists, so the else branch
                // creates an empty file for the copy to fill.
                File patchFile = new File(context.getFilesDir() + tinkerDir + signedPatchName);
                if (patchFile.exists()) {
                    patchFile.delete();
                } else {
                    patchFile.createNewFile();
                }
                //复制补丁文件到目标位置
                FileUtils.copyFile(result, patchFile);
                Logger.info(TAG, "重命名补丁成功:" + result.getAbsolutePath() + "--->" + patchFile.getAbsolutePath());
                // The temporary download is removed only once copyFile has returned.
                result.delete();//使用完成后删除
                finalPatchFile = patchFile;
            }
        } catch (Exception e) {
            // Any exception is logged and turns into a null result rather than reaching
            // applyPatch.
            Logger.info(e.getLocalizedMessage());
        }
        return finalPatchFile;
    }

    /**
     * 按需下载补丁，成功后记录为已下载
     *
     * @param context
     */

    public boolean applyPatch(Context context, PatchInfo patchInfo) {
        boolean loaded = false;
        boolean needsDownload = needsDownload(patchInfo);
        Logger.info(TAG, " 是否需要下载补丁: " + needsDownload);
        if (needsDownload) {
            // The URL is saved before the download runs, so it is stored even when fetchPatchFile
            // returns null.
            PrefsStore.putString(PATCH_URL_KEY, patchInfo.url, context);
            File patchFile = fetchPatchFile(context, patchInfo);
            if (patchFile != null) {
                //下载补丁成功，记录补丁已下载
                Logger.info(TAG, "下载补丁成功:" + patchFile.getAbsolutePath());
                loaded = true;
                // Records this pair so the next needsDownload for it returns false. For example,
                // group "a" version "3" becomes key "3" = true in group "a"'s preferences.
                store.markValid(patchInfo.group, patchInfo.version);
            }
        } else {
            // True here also covers a null info or an empty url or group, not only a patch that
            // was already fetched.
            loaded = true;
        }
        return loaded;
    }

    /**
     * url为空时或补丁已被下载，则不需要下载了
     * @param patchInfo
     * @return
     */
    public boolean needsDownload(PatchInfo patchInfo) {
        return store.isDownloadNeeded(patchInfo);
    }


    public void reset() {

    }

    public void clearPatch(Context context) {
        try {
            Logger.info(TAG, "clearPatch");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
