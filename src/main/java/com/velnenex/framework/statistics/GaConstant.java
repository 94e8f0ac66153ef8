/*
 * A static, unsynchronised record of the last entry point, written by setFrom and read by the
 * getters.
 */
package com.velnenex.framework.statistics;

/**
 * Where the current page was entered from (type 0 = unknown), sent along with page events.
 */
public class GaConstant {
    private static int fromType;
    private static String fromParams = "";

    public static int getFromType() {
        return fromType;
    }

    public static String getFromParams() {
        return fromParams;
    }

    public static void setFrom(int type, String params) {
        fromType = type;
        // A null params string is stored as empty, so getFromParams never returns null.
        fromParams = params == null ? "" : params;
    }
}
