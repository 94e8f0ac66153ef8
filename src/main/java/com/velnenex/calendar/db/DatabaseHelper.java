/*
 * Opens "calendar_orm.db" through ormlite and creates a table for each class in TABLES; DaoFactory
 * hands out DatabaseDao objects bound to this helper's connection source.
 */
package com.velnenex.calendar.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.velnenex.calendar.model.LactationModel;

import java.sql.SQLException;

/**
 * The calendar's ormlite database (feeding records).
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DB_NAME = "calendar_orm.db";
    private static final int DB_VERSION = 1;
    /**
     * Adding an entity here makes onCreate and onUpgrade create its table.
     */
    private static final Class<?>[] TABLES = {LactationModel.class};

    private final DaoFactory daoFactory = new DaoFactory();

    public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DB_NAME, factory, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            // A table-creation failure is rethrown unchecked, so opening the database fails rather
            // than running without the table.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // This only creates missing tables, so existing tables keep their columns and rows.
        // Raising DB_VERSION with a new class in TABLES is enough to add its table.
        onCreate(database, connectionSource);
    }

    public DaoFactory getDaoFactory() {
        return daoFactory;
    }

    public class DaoFactory {
        public DatabaseDao getDao() {
            return new DatabaseDao(getConnectionSource());
        }
    }
}
