/*
 * Pairs an open SQLiteDatabase with the bean classes whose tables it holds, so upgrade code
 * reaches both through one object.
 */
package com.velnenex.sdk.common.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * The provider's open database, with the bean classes it keeps tables for.
 */
public class Database {
    private final SQLiteDatabase db;
    private final Class<?>[] tableClasses;

    public Database(SQLiteDatabase db, Class<?>[] tableClasses) {
        this.db = db;
        // A null array becomes an empty one, so callers can loop over getTableClasses() without a
        // null check.
        this.tableClasses = tableClasses == null ? new Class<?>[0] : tableClasses;
    }

    public SQLiteDatabase getSQLiteDatabase() {
        return db;
    }

    public Class<?>[] getTableClasses() {
        return tableClasses;
    }
}
