/*
 * Opens one SQLiteOpenHelper from the subclass's DaoConfig and serves query, insert, update and
 * delete on the table named by a URI's first path segment. A new database is laid out by
 * DatabaseUpgrader from the configured table classes, while version changes go to the config's
 * onUpgrade. The ensure-table call lets clients create or widen a table at run time; BaseDAOImpl
 * makes this call before it first uses each bean class.
 */
package com.velnenex.sdk.common.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A provider over one SQLite database: content://AUTHORITY/TABLE addresses a table. The call
 * METHOD_ENSURE_TABLE (arg: table, extras: column -> type) creates or extends a table.
 */
public abstract class BaseContentProvider extends ContentProvider {
    public static final String METHOD_ENSURE_TABLE = "ensureTable";

    private DaoConfig config;
    private SQLiteOpenHelper helper;

    protected abstract DaoConfig genDaoConfig();

    @Override
    public boolean onCreate() {
        // genDaoConfig runs once, before the helper is built, and the helper's callbacks read this
        // same config.
        config = genDaoConfig();
        // Building the helper opens nothing. The database is created or upgraded on the first
        // getReadableDatabase or getWritableDatabase call, which is when the onCreate or onUpgrade
        // below runs.
        helper = new SQLiteOpenHelper(getContext(), config.getDbName(), null, config.getDbVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                DatabaseUpgrader.upgrade(new Database(db, config.getTableClasses()));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                config.onUpgrade(new Database(db, config.getTableClasses()), oldVersion, newVersion);
            }
        };
        return true;
    }

    /**
     * Only the first segment counts, so a URI with a row id after the table still addresses that
     * table. The name passes through TableSchema.quote before it reaches SQL.
     */
    private static String table(Uri uri) {
        List<String> segs = uri.getPathSegments();
        if (segs.isEmpty()) {
            throw new IllegalArgumentException("no table in " + uri);
        }
        return TableSchema.quote(segs.get(0));
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (METHOD_ENSURE_TABLE.equals(method) && arg != null) {
            Map<String, String> cols = new LinkedHashMap<>();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    String type = extras.getString(key);
                    // Only these three types are kept. A column with any other type, or with a
                    // non-string extra (for which getString returns null), is dropped silently;
                    // for example, extras of time INTEGER and note BLOB keep only time.
                    if ("INTEGER".equals(type) || "REAL".equals(type) || "TEXT".equals(type)) {
                        cols.put(key, type);
                    }
                }
            }
            // This runs on the writable database, so the first such call may also create or
            // upgrade the database file.
            TableSchema.ensure(helper.getWritableDatabase(), arg, cols);
            return new Bundle();
        }
        // Other methods, or a null table name, go to ContentProvider.call, which returns null.
        return super.call(method, arg, extras);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + config.getAuthority() + "." + uri.getLastPathSegment();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 on error; null is returned then, which BaseDAOImpl
        // turns back into -1.
        if (id < 0) {
            return null;
        }
        // The new row id is appended to the table URI, and BaseDAOImpl parses it back from the
        // last segment.
        return uri.buildUpon().appendPath(String.valueOf(id)).build();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }
}
