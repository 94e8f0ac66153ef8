/*
 * Holds the analytics key, copied from ShareConfig once when this class is first loaded.
 */
package com.velnenex.menstrualcycle.application;

/**
 * Keys of the analytics service (placeholders, like ShareConfig).
 */
public class AppKeys {
    public static String UMENG_APP_KEY = ShareConfig.umengAppKey;
}
