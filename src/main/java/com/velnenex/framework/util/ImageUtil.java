package com.velnenex.framework.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Image facts read from an image URL. Uploaded images carry their size in the file name,
 * "..._WIDTH_HEIGHT.ext".
 */
public class ImageUtil {

    /**
     * Matches two underscore-led digit runs just before the extension at the end of the URL,
     * allowing a query or fragment after it. For example, "a/b_640_480.jpg?x=1" gives 640 and 480,
     * while "a/b_640.jpg" has no match.
     */
    private static final Pattern SIZE = Pattern.compile("_(\\d+)_(\\d+)\\.[A-Za-z]+(?:[?#].*)?$");

    /** {width, height}, or null when the URL does not say. */
    public static int[] getImageSize(String url) {
        if (url == null) {
            return null;
        }
        Matcher m = SIZE.matcher(url);
        if (!m.find()) {
            return null;
        }
        // A digit run too large for an int throws here, and that case also returns null.
        try {
            return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
