/*
 * Reads PackageManager facts: this app's PackageInfo, version name and version code, and whether
 * another package is installed. Lookups of this app never throw. If its own entry is missing,
 * callers get a stub with an empty version name and a version code of 0.
 */
package com.velnenex.framework.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Package facts of this app and of installed apps.
 */
public class AppInfoUtil {

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The stub keeps callers free of null checks; versionCode stays at the int default of
            // 0.
            PackageInfo info = new PackageInfo();
            info.packageName = context.getPackageName();
            info.versionName = "";
            return info;
        }
    }

    public static String getVersionName(Context context) {
        String name = getPackageInfo(context).versionName;
        // Maps a null versionName to "", so callers can compare strings directly.
        return name == null ? "" : name;
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static boolean isInstalled(Context context, String packageName) {
        // A null or empty name returns false without querying the PackageManager.
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
