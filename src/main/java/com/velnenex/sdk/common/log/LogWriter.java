/*
 * Joins any number of values into one space-separated line and writes it at error level through
 * Logger.
 */
package com.velnenex.sdk.common.log;

import com.velnenex.sdk.core.Logger;

import java.util.Arrays;

/**
 * Writes log lines made of several values (arrays are written element by element).
 */
public class LogWriter {
    public static void e(String tag, Object... msgs) {
        StringBuilder sb = new StringBuilder();
        // A null varargs array logs an empty line.
        if (msgs != null) {
            for (Object m : msgs) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(toText(m));
            }
        }
        Logger.e(tag, sb.toString());
    }

    private static String toText(Object o) {
        // Primitive int and long arrays print by value, object arrays recurse into nested arrays,
        // and anything else, null included, goes through String.valueOf; e.g. e(tag, 1, new
        // int[]{2, 3}) logs "1 [2, 3]".
        if (o instanceof int[]) {
            return Arrays.toString((int[]) o);
        }
        if (o instanceof long[]) {
            return Arrays.toString((long[]) o);
        }
        if (o instanceof Object[]) {
            return Arrays.deepToString((Object[]) o);
        }
        return String.valueOf(o);
    }
}
