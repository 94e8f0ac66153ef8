/*
 * Both open methods run copyIfMissing before handing over to SQLiteOpenHelper, so the shipped file
 * is in place by the time the base class opens it. An existing file is never overwritten. onCreate
 * and onUpgrade do nothing, so schema and data come only from the asset.
 */
package com.velnenex.calendar.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a database shipped in assets/databases/NAME: copied to the app's database folder on
 * first use, then opened like any other database.
 */
public class SQLiteAssetHelper extends SQLiteOpenHelper {
    private static final String ASSET_DIR = "databases/";
    private final Context context;
    private final String name;

    public SQLiteAssetHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // The application context is kept when there is one, so the helper does not hold on to the
        // Context passed in.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.name = name;
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        copyIfMissing();
        return super.getReadableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        copyIfMissing();
        return super.getWritableDatabase();
    }

    private void copyIfMissing() {
        File target = context.getDatabasePath(name);
        // Only existence is checked, so a changed asset does not replace a copy that is already
        // installed.
        if (target.exists()) {
            return;
        }
        // Creates the databases folder, which may not exist before the first database is opened.
        target.getParentFile().mkdirs();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(ASSET_DIR + name);
            out = new FileOutputStream(target);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            // The partly written file is removed, so the next open copies it again instead of
            // finding a broken file; the failure then surfaces as IllegalStateException.
            target.delete();
            throw new IllegalStateException("missing asset database " + name, e);
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
