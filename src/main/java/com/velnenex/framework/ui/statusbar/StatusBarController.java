/*
 * Singleton that holds the status bar config set by init and decides, for each activity, which
 * colour its status bar gets; StatusBarHelper asks it through getColorFor. The checks run in a
 * fixed order: disabled class-name prefixes, then the not-coloured names, then a per-activity
 * colour, then the default colour.
 */
package com.velnenex.framework.ui.statusbar;

import android.app.Activity;
import android.text.TextUtils;

/**
 * Holds the status bar config and decides the colour of each activity's status bar.
 */
public class StatusBarController {
    private static final StatusBarController INSTANCE = new StatusBarController();
    /**
     * Null until init is called, and getColorFor returns null while it is.
     */
    private StatusBarConfig config;

    public static StatusBarController getInstance() {
        return INSTANCE;
    }

    public void init(StatusBarConfig config) {
        this.config = config;
    }

    public StatusBarConfig getConfig() {
        return config;
    }

    /** The colour for this activity, or null when its status bar is left alone. */
    public Integer getColorFor(Activity activity) {
        if (config == null || !config.enabled || activity == null) {
            return null;
        }
        String name = activity.getClass().getName();
        String simpleName = activity.getClass().getSimpleName();
        // Prefixes are matched against the full class name only, and empty prefixes are skipped,
        // since every name starts with the empty string.
        for (String prefix : config.disabledPrefixes) {
            if (!TextUtils.isEmpty(prefix) && name.startsWith(prefix)) {
                return null;
            }
        }
        // Boolean.TRUE.equals makes a missing key or a false value count as coloured, and both the
        // full and the simple name are looked up.
        if (Boolean.TRUE.equals(config.notColoredClassNames.get(name))
                || Boolean.TRUE.equals(config.notColoredClassNames.get(simpleName))) {
            return null;
        }
        Integer color = config.activityColors.get(name);
        if (color == null) {
            color = config.activityColors.get(simpleName);
        }
        // A full-name entry wins over a simple-name entry, and with neither entry the default
        // statusBarColor is returned.
        return color != null ? color : config.statusBarColor;
    }
}
