/*
 * Reads a whole asset file into a String and falls back to "" on any read failure.
 */
package com.velnenex.calendar.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetFileUtil {

    /** The asset's text (UTF-8), or "" when it cannot be read. */
    public static String readAssetText(Context context, String assetName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Reads in 8 KB chunks until read reports the end; the bytes are decoded as UTF-8 only
            // after all of them are collected, so a multi-byte character split across two chunks
            // stays intact.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            return "";
        } finally {
            // The stream is closed on every path, and a failing close is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
