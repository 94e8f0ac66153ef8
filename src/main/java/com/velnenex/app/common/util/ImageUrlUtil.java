/*
 * Appends image-processing suffixes to a URL by string concatenation; only getSizedUrl checks the
 * host and looks for an existing query, while the other builders append unconditionally.
 */
package com.velnenex.app.common.util;

import android.content.Context;

/**
 * Builds the image-CDN URLs that ask for a size / format / quality of an image.
 */
public class ImageUrlUtil {
    private static final String CDN_DOMAIN = "imgstore.example/";

    /** Cropped to w x h, as webp. */
    public static String getWebpDsUrl(String url, int w, int h) {
        // Example: getWebpDsUrl(u, 200, 100) gives u followed by
        // ?imageView2/1/w/200/h/100/format/webp.
        return url + "?imageView2/1/w/" + w + "/h/" + h + "/format/webp";
    }

    /** Fitted within w x h, as webp. */
    public static String getWebpUrl(String url, int w, int h) {
        return url + "?imageView2/2/w/" + w + "/h/" + h + "/format/webp";
    }

    /** Fitted within w x h at the given quality. */
    public static String getQualityUrl(String url, int w, int h, int quality) {
        return url + "?imageView2/2/w/" + w + "/h/" + h + "/q/" + quality;
    }

    /** The '@' form of getWebpDsUrl. */
    public static String getDecodedDsUrl(String url, int w, int h) {
        return url + "@" + w + "w_" + h + "h_1e_1c.webp";
    }

    /** The '@' form of a quality webp. */
    public static String getDecodedWebpUrl(String url, int w, int h, int quality) {
        // Example: (u, 100, 50, 75) gives u followed by @100w_50h_75q.webp.
        return url + "@" + w + "w_" + h + "h_" + quality + "q.webp";
    }

    /**
     * The CDN URL for the given size (cropped when fixed, round when circle); other hosts,
     * URLs already carrying a query, and sizes of 0 stay as they are.
     */
    public static String getSizedUrl(Context context, String url, int w, int h, boolean circle, int quality, boolean fixed) {
        // A URL that already has '?' would end up with a second query marker, so it is returned
        // untouched; one positive dimension is enough to go on.
        if (url == null || !url.contains(CDN_DOMAIN) || url.contains("?") || (w <= 0 && h <= 0)) {
            return url;
        }
        // Mode 1 when fixed, otherwise mode 2.
        StringBuilder sb = new StringBuilder(url).append("?imageView2/").append(fixed ? 1 : 2);
        if (w > 0) {
            sb.append("/w/").append(w);
        }
        if (h > 0) {
            sb.append("/h/").append(h);
        }
        // Trace: a CDN URL with w 200, h 0, quality 80, circle true and fixed false ends in
        // ?imageView2/2/w/200/q/80|roundPic/radius/!50p.
        if (quality > 0) {
            sb.append("/q/").append(quality);
        }
        if (circle) {
            sb.append("|roundPic/radius/!50p");
        }
        return sb.toString();
    }
}
