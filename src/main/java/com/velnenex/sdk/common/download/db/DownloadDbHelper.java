/*
 * Opens one process-wide SQLiteOpenHelper on sdk_download.db, shared by TaskDatabase and
 * ThreadDatabase through get(). onCreate makes the task table, keyed by base_url, and the thread
 * table, keyed by a block id and tied to its task by base_url. The schema stays at version 1.
 */
package com.velnenex.sdk.common.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The download progress database: table task (one row per download) and table thread (one row
 * per block still to fetch).
 */
class DownloadDbHelper extends SQLiteOpenHelper {
    private static final String NAME = "sdk_download.db";
    private static DownloadDbHelper instance;

    static synchronized DownloadDbHelper get(Context context) {
        // The synchronized method and the null check together yield a single helper. Keeping the
        // application context stops the static instance from holding a shorter-lived Context.
        if (instance == null) {
            instance = new DownloadDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DownloadDbHelper(Context context) {
        super(context, NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE task (base_url TEXT PRIMARY KEY, real_url TEXT, file TEXT, length INTEGER, finished INTEGER, ip TEXT)");
        db.execSQL("CREATE TABLE thread (id TEXT PRIMARY KEY, base_url TEXT, real_url TEXT, file TEXT, block_start INTEGER, block_end INTEGER, ip TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
