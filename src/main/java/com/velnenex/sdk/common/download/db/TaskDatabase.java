/*
 * Reads and writes the task table for TaskInfo objects through the shared DownloadDbHelper.
 * values() maps a TaskInfo to columns and stores the file as an absolute path; query() rebuilds a
 * TaskInfo from one row. base_url is the key for every call.
 */
package com.velnenex.sdk.common.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.velnenex.sdk.common.download.entities.TaskInfo;

import java.io.File;

/**
 * The task rows, keyed by the download key (baseUrl).
 */
public class TaskDatabase {
    private final DownloadDbHelper helper;

    public TaskDatabase(Context context) {
        helper = DownloadDbHelper.get(context);
    }

    private static ContentValues values(TaskInfo t) {
        ContentValues v = new ContentValues();
        v.put("base_url", t.baseUrl);
        v.put("real_url", t.realUrl);
        v.put("file", t.dlLocalFile == null ? null : t.dlLocalFile.getAbsolutePath());
        v.put("length", t.length);
        v.put("finished", t.finished);
        v.put("ip", t.ip);
        return v;
    }

    public void insert(TaskInfo task) {
        // CONFLICT_REPLACE turns insert into an upsert: a second insert with the same base_url
        // replaces the old row instead of failing.
        helper.getWritableDatabase().insertWithOnConflict("task", null, values(task),
                android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(String url) {
        helper.getWritableDatabase().delete("task", "base_url=?", new String[]{url});
    }

    public void update(TaskInfo task) {
        // Writes nothing if no row has the key; update never creates a row.
        helper.getWritableDatabase().update("task", values(task), "base_url=?", new String[]{task.baseUrl});
    }

    /** The task of the key, or null. */
    public TaskInfo query(String url) {
        Cursor c = helper.getReadableDatabase().query("task", null, "base_url=?", new String[]{url}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            // A NULL file column gives a TaskInfo with no file, since new File(null) would throw.
            String file = c.getString(c.getColumnIndexOrThrow("file"));
            TaskInfo t = new TaskInfo(file == null ? null : new File(file), url,
                    c.getString(c.getColumnIndexOrThrow("real_url")),
                    c.getInt(c.getColumnIndexOrThrow("length")),
                    c.getInt(c.getColumnIndexOrThrow("finished")));
            // ip is not a constructor argument, so it is set afterwards.
            t.ip = c.getString(c.getColumnIndexOrThrow("ip"));
            return t;
        } finally {
            c.close();
        }
    }

    public void close() {
        // The helper is shared with every TaskDatabase and ThreadDatabase, so this closes their
        // database too. Later calls reopen it through getWritableDatabase().
        helper.close();
    }
}
