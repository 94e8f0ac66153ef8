/*
 * Holds one mutable flag; being non-final, code can switch it at runtime.
 */
package com.velnenex.app.common.util;

/**
 * Server environment of this build: false = the test servers (the hosts the endpoints name).
 */
public class EnvConfig {

    public static boolean PRODUCT = false;
}
