/*
 * An identity conversion: encode returns its argument unchanged, null included.
 */
package com.velnenex.framework.requester.util;

/**
 * Turns a requester argument into the value stored in the request. Values are kept as they
 * are: fastjson and String.valueOf write them out.
 */
public final class ValueEncoder {

    private ValueEncoder() {
    }

    public static Object encode(Object value) {
        return value;
    }
}
