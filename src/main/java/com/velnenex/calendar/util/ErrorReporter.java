/*
 * Writes one error log line under the tag "DatabaseError", shaped as: db [tag] where: exception
 * text.
 */
package com.velnenex.calendar.util;

import com.velnenex.sdk.core.Logger;

/**
 * Logs database errors with the database and operation they came from.
 */
public class ErrorReporter {

    public static void report(String dbName, String errorTag, String where, Exception e) {
        Logger.e("DatabaseError", dbName + " [" + errorTag + "] " + where + ": " + e);
    }
}
