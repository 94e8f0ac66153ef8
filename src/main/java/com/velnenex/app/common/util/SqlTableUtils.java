package com.velnenex.app.common.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Table schema checks for upgrades.
 */
public class SqlTableUtils {
    public static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        // Double quotes are stripped so the name cannot close the quoted identifier; table_info
        // yields one row per column, with its name in the name column.
        Cursor c = db.rawQuery("PRAGMA table_info(\"" + table.replace("\"", "") + "\")", null);
        try {
            int nameIndex = c.getColumnIndex("name");
            while (c.moveToNext()) {
                // Matched ignoring case, as SQLite treats identifiers.
                if (column.equalsIgnoreCase(c.getString(nameIndex))) {
                    return true;
                }
            }
            return false;
        } finally {
            c.close();
        }
    }

    public static void addColumn(SQLiteDatabase db, String table, String column, String type) {
        // The type text is appended exactly as given.
        db.execSQL("ALTER TABLE \"" + table.replace("\"", "") + "\" ADD COLUMN \""
                + column.replace("\"", "") + "\" " + type);
    }
}
