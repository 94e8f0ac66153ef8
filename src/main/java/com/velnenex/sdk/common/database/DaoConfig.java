/*
 * Holds the settings a provider subclass supplies. The authority, the table classes and the
 * upgrade step are abstract. The database file name and version are plain fields that default to
 * database.db and 1 until a setter changes them.
 */
package com.velnenex.sdk.common.database;

import android.content.Context;

/**
 * What a BaseContentProvider serves: authority, database file, version, table classes, and
 * what to do on a version change.
 */
public abstract class DaoConfig {
    private final Context context;
    private String dbName = "database.db";
    private int dbVersion = 1;

    public DaoConfig(Context context) {
        this.context = context;
    }

    public abstract void onUpgrade(Database db, int oldVersion, int newVersion);

    public abstract String getAuthority();

    public abstract Class<?>[] getTableClasses();

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getDbName() {
        return dbName;
    }

    /**
     * The value is only stored here; nothing in this class checks that it grows from one release
     * to the next.
     */
    public void setDbVersion(int dbVersion) {
        this.dbVersion = dbVersion;
    }

    public int getDbVersion() {
        return dbVersion;
    }
}
