/*
 * Walks the table classes of a Database. For each class it derives the column map and has
 * TableSchema create or widen that table, finishing one class before the next.
 */
package com.velnenex.sdk.common.database;

import java.util.Map;

/**
 * On a version change: brings the tables of the configured bean classes up to date (creates
 * missing tables, adds missing columns); existing rows stay.
 */
public class DatabaseUpgrader {
    public static void upgrade(Database db) {
        for (Class<?> cls : db.getTableClasses()) {
            Map<String, String> cols = TableSchema.columns(cls);
            TableSchema.ensure(db.getSQLiteDatabase(), TableSchema.tableName(cls), cols);
        }
    }
}
