/*
 * Passes the text straight to HashUtils.hash and returns its result.
 */
package com.velnenex.app.common.util;

import com.velnenex.sdk.core.HashUtils;

/**
 * Request signatures: the MD5 hex of the signed text.
 */
public class SignUtils {
    public static String sign(String text) {
        return HashUtils.hash(text);
    }
}
