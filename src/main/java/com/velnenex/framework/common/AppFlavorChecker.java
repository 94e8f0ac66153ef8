/*
 * Answers which app of the family this build is by comparing one static flavor string. It is fixed
 * to FLAVOR_LG here, so isLgApp is true and every other check is false.
 */
package com.velnenex.framework.common;

/**
 * Which app of the family this build is. This build is the period app ("lg").
 */
public class AppFlavorChecker {

    public static final String FLAVOR_LG = "lg";

    /**
     * Private and never reassigned in this class, so the answers stay the same for the whole
     * process.
     */
    private static String flavor = FLAVOR_LG;

    public static boolean isLgApp() {
        return FLAVOR_LG.equals(flavor);
    }

    public static boolean isYunqiApp() {
        return "yunqi".equals(flavor);
    }

    public static boolean isYunqiAltApp() {
        return "yunqi_alt".equals(flavor);
    }

    public static boolean isYuerApp() {
        return "yuer".equals(flavor);
    }

    public static boolean isYzjApp() {
        return "yzj".equals(flavor);
    }
}
