/*
 * Builds a static, thread-safe map from protocol paths to activity class names out of asset files,
 * then answers lookups from it. Keys at load time and paths at lookup time both go through
 * normalize, so leading slashes and outer spaces never decide a match. load may be called more
 * than once, and a later entry for the same path replaces an earlier one.
 */
package com.velnenex.dilutions;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads the UI protocol tables from assets: lines "path=fully.qualified.ActivityClass"
 * ('#' starts a comment). getActivityClassName(path) answers which screen a protocol path opens.
 */
public class UiInterpreterLoader {

    /**
     * Shared by all callers; ConcurrentHashMap lets lookups run while load is filling it.
     */
    private static final Map<String, String> paths = new ConcurrentHashMap<String, String>();

    public static void load(Context context, List<String> assetPaths) {
        if (assetPaths == null) {
            return;
        }
        // Each asset is read on its own, so a missing or unreadable asset is logged and the rest
        // still load.
        for (String assetPath : assetPaths) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetPath), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    int eq = line.indexOf('=');
                    // Skips blank lines, comment lines, lines without '=' and lines that start
                    // with '=' (an empty path).
                    if (line.length() == 0 || line.startsWith("#") || eq <= 0) {
                        continue;
                    }
                    // Only the first '=' splits the line, so the class part may hold more '='.
                    // Example: "/user/nickname = a.B" stores "user/nickname" mapped to "a.B".
                    paths.put(normalize(line.substring(0, eq)), line.substring(eq + 1).trim());
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /** The activity class name for a protocol path ("user/nickname" or "/user/nickname"), or null. */
    public static String getActivityClassName(String path) {
        return path == null ? null : paths.get(normalize(path));
    }

    private static String normalize(String path) {
        path = path.trim();
        // Strips every leading slash, so "//a" and "a" give the same key; trailing slashes are
        // kept.
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }
}
