/*
 * Keeps the thread table, one row per block of a download, through the same shared helper as
 * TaskDatabase. Rows are grouped by base_url for reading and deleting but addressed by their own
 * id for insert and update. This lets each block be saved on its own as its start moves forward.
 */
package com.velnenex.sdk.common.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.velnenex.sdk.common.download.entities.ThreadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The block rows of the downloads, by download key (baseUrl); a row is updated by its id.
 */
public class ThreadDatabase {
    private final DownloadDbHelper helper;

    public ThreadDatabase(Context context) {
        helper = DownloadDbHelper.get(context);
    }

    private static ContentValues values(ThreadInfo t) {
        ContentValues v = new ContentValues();
        v.put("id", t.id);
        v.put("base_url", t.baseUrl);
        v.put("real_url", t.realUrl);
        v.put("file", t.dlLocalFile == null ? null : t.dlLocalFile.getAbsolutePath());
        v.put("block_start", t.start);
        v.put("block_end", t.end);
        v.put("ip", t.ip);
        return v;
    }

    public void insert(ThreadInfo thread) {
        // Replaces any row with the same id, so inserting a block again overwrites its saved
        // range.
        helper.getWritableDatabase().insertWithOnConflict("thread", null, values(thread),
                android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Deletes the rows of the key. */
    public void delete(String url) {
        helper.getWritableDatabase().delete("thread", "base_url=?", new String[]{url});
    }

    /** Deletes the rows of the key. */
    public void deleteAll(String url) {
        // Same as delete(url); both remove every block of the key.
        delete(url);
    }

    public void update(ThreadInfo thread) {
        // Matched by id only. If no row has that id, nothing is written and no row is created.
        helper.getWritableDatabase().update("thread", values(thread), "id=?", new String[]{thread.id});
    }

    /** The first row of the key, or null. */
    public ThreadInfo query(String url) {
        // Builds the full list only to take its first entry, the block with the lowest
        // block_start.
        List<ThreadInfo> all = queryAll(url);
        return all.isEmpty() ? null : all.get(0);
    }

    public List<ThreadInfo> queryAll(String url) {
        List<ThreadInfo> list = new ArrayList<>();
        // Ordered by block_start so blocks come back in file order; rows starting at 500, 0 and
        // 1000 return as 0, 500, 1000.
        Cursor c = helper.getReadableDatabase().query("thread", null, "base_url=?", new String[]{url}, null, null, "block_start");
        try {
            while (c.moveToNext()) {
                // A NULL file column gives a null file, as in TaskDatabase.query.
                String file = c.getString(c.getColumnIndexOrThrow("file"));
                list.add(new ThreadInfo(file == null ? null : new File(file), url,
                        c.getString(c.getColumnIndexOrThrow("real_url")),
                        c.getInt(c.getColumnIndexOrThrow("block_start")),
                        c.getInt(c.getColumnIndexOrThrow("block_end")),
                        c.getString(c.getColumnIndexOrThrow("id")),
                        c.getString(c.getColumnIndexOrThrow("ip"))));
            }
        } finally {
            c.close();
        }
        return list;
    }
}
