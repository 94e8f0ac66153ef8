/*
 * Collects status-bar colouring settings through a fluent Builder that writes straight into one
 * StatusBarConfig. Each setter returns the same builder, and build() hands back that very
 * instance, so setter calls made after build() still change the config already returned. The
 * collections start empty, and a null argument leaves them unchanged. Only the flag and the two
 * colours have public getters; the map, list and tree map are read through package access.
 */
package com.velnenex.framework.ui.statusbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Status bar colouring: on/off, default and bottom colours, activities left alone (by class
 * name or prefix) and per-activity colours.
 */
public class StatusBarConfig {
    boolean enabled;
    HashMap<String, Boolean> notColoredClassNames = new HashMap<String, Boolean>();
    int statusBarColor;
    int bottomColor;
    List<String> disabledPrefixes = new ArrayList<String>();
    TreeMap<String, Integer> activityColors = new TreeMap<String, Integer>();

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public int getBottomColor() {
        return bottomColor;
    }

    public static class Builder {
        private final StatusBarConfig config = new StatusBarConfig();

        public Builder setEnabled(boolean enabled) {
            config.enabled = enabled;
            return this;
        }

        public Builder setNotColoredClassNames(HashMap<String, Boolean> names) {
            if (names != null) {
                // The caller's map is kept by reference, not copied, so later changes to it show
                // in the config; the list and tree map below behave the same way.
                config.notColoredClassNames = names;
            }
            return this;
        }

        public Builder setStatusBarColor(int color) {
            config.statusBarColor = color;
            return this;
        }

        public Builder setBottomColor(int color) {
            config.bottomColor = color;
            return this;
        }

        public Builder setDisabledPrefixes(List<String> prefixes) {
            if (prefixes != null) {
                config.disabledPrefixes = prefixes;
            }
            return this;
        }

        public Builder setActivityColors(TreeMap<String, Integer> colors) {
            if (colors != null) {
                config.activityColors = colors;
            }
            return this;
        }

        public StatusBarConfig build() {
            return config;
        }
    }
}
