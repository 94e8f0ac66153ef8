/*
 * Mutable static share settings; ShareParamsBase reads its default title and default target URL
 * from here on every call.
 */
package com.velnenex.framework.share.sdk;

/**
 * Share settings of the app: the QQ-zone flag (1 / 2, other = none), the app name shown by the
 * platform, and the default title and page of a share.
 */
public class ShareConfig {
    public static int shareFlag = 0;
    public static String appName = "";
    public static String defaultTitle = "分享";
    public static String defaultTargetUrl = "";
}
