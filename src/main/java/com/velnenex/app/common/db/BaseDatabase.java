/*
 * Wraps one SQLite table in its own file for subclasses. The constructor asks the subclass for the
 * file and table names. getDatabase then opens the file lazily through an SQLiteOpenHelper that
 * runs getCreateSql when the file is first created, and the insert, update, query and delete
 * helpers all go through that open database. resetDatabase closes the helper and reads the file
 * name again, so the next call opens whichever file the subclass now names.
 */
package com.velnenex.app.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One table in its own SQLite file. Subclasses name the file, the table and its columns
 * (through sqlBuilder in getCreateSql); rows get the id column _id.
 */
public abstract class BaseDatabase {
    /**
     * The application context when one can be had, else the context given.
     */
    protected Context context;
    protected String dbName;
    protected String errorTag;
    /**
     * Created in the constructor for getTableName; subclasses add their columns to it and use
     * build() in getCreateSql.
     */
    protected SqlBuilder sqlBuilder;
    /**
     * Created on the first getDatabase call and dropped by resetDatabase; both run under the
     * object's lock.
     */
    private SQLiteOpenHelper helper;

    /** Builds the CREATE TABLE statement of the table. */
    public static class SqlBuilder {
        private final String table;
        private final Map<String, String> columns = new LinkedHashMap<>();

        public SqlBuilder(String table) {
            this.table = table;
        }

        public SqlBuilder addColumn(String name, long defaultValue) {
            // Adding a name twice keeps its first position but the latest type, since the map is a
            // LinkedHashMap.
            columns.put(name, "INTEGER DEFAULT " + defaultValue);
            return this;
        }

        public SqlBuilder addColumn(String name, int defaultValue) {
            columns.put(name, "INTEGER DEFAULT " + defaultValue);
            return this;
        }

        public SqlBuilder addColumn(String name, String type) {
            columns.put(name, type);
            return this;
        }

        /**
         * With column age added as 0 on table t this gives CREATE TABLE IF NOT EXISTS t (_id
         * INTEGER PRIMARY KEY AUTOINCREMENT, age INTEGER DEFAULT 0).
         */
        public String build() {
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                    .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Map.Entry<String, String> c : columns.entrySet()) {
                sb.append(", ").append(c.getKey()).append(' ').append(c.getValue());
            }
            return sb.append(')').toString();
        }
    }

    public BaseDatabase(Context context) {
        // getApplicationContext can return null, and then the given context is kept.
        this.context = context == null ? null : context.getApplicationContext();
        if (this.context == null) {
            this.context = context;
        }
        this.errorTag = getClass().getSimpleName();
        // These are subclass methods called from the constructor, so they must not depend on
        // subclass fields, which are not yet set.
        this.dbName = getDatabaseName();
        this.sqlBuilder = new SqlBuilder(getTableName());
    }

    protected abstract String getDatabaseName();

    protected abstract String getTableName();

    protected int getVersion() {
        return 1;
    }

    protected abstract String getCreateSql();

    /** "" for no user, else "_" + user id: each user gets an own file. */
    public static String buildDbSuffix(Context context, long userId) {
        // For user id 42 this gives _42; zero or negative ids give no suffix.
        return userId <= 0 ? "" : "_" + userId;
    }

    public SQLiteOpenHelper createOpenHelper() {
        return new SQLiteOpenHelper(context, dbName, null, getVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when the file is first created.
                db.execSQL(getCreateSql());
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    protected synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            helper = createOpenHelper();
        }
        return helper.getWritableDatabase();
    }

    /** Closes the file and picks the file name again (e.g. after the user changed). */
    public synchronized void resetDatabase() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        dbName = getDatabaseName();
    }

    public long insert(ContentValues values) {
        return getDatabase().insert(getTableName(), null, values);
    }

    public int update(ContentValues values, String where) {
        return getDatabase().update(getTableName(), values, where, null);
    }

    public Cursor query(String selection, String orderBy) {
        return getDatabase().query(getTableName(), null, selection, null, null, null, orderBy);
    }

    /** Deletes the matching rows (all for null); true when any was deleted. */
    public boolean delete(String selection) {
        // A null selection removes every row; the deleted count becomes true when it is above
        // zero.
        return getDatabase().delete(getTableName(), selection, null) > 0;
    }

    public boolean hasRecords() {
        // The cursor is closed in finally even when reading throws; an empty table gives false.
        Cursor c = getDatabase().rawQuery("SELECT COUNT(*) FROM " + getTableName(), null);
        try {
            return c.moveToFirst() && c.getLong(0) > 0;
        } finally {
            c.close();
        }
    }

    public void clearTables() {
        getDatabase().delete(getTableName(), null, null);
    }

    public long getLongValue(Cursor cursor, String column) {
        // A column missing from the cursor reads as 0 instead of throwing.
        int i = cursor.getColumnIndex(column);
        return i < 0 ? 0 : cursor.getLong(i);
    }

    public int getIntValue(Cursor cursor, String column) {
        int i = cursor.getColumnIndex(column);
        return i < 0 ? 0 : cursor.getInt(i);
    }
}
