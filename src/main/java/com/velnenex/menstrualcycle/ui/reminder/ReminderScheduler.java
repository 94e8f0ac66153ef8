/*
 * Stores reminders in a single SQLite table, keyed by an auto-increment _id and filtered
 * everywhere by user_id, so each user sees only their own rows. db() lazily opens the helper on
 * the application context. values and read are the two halves of the row mapping. The add, update
 * and delete methods report success through the row id or the number of affected rows.
 */
package com.velnenex.menstrualcycle.ui.reminder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The reminders, stored per user and type in the local database "reminder.db".
 */
public class ReminderScheduler {
    private static final String TABLE = "reminder";
    private static ReminderScheduler instance;
    private DbHelper helper;
    /**
     * This is the application context the current helper was built with, compared by identity in
     * db().
     */
    private Context helperContext;

    public static synchronized ReminderScheduler getInstance() {
        if (instance == null) {
            instance = new ReminderScheduler();
        }
        return instance;
    }

    private synchronized SQLiteDatabase db(Context context) {
        Context app = context.getApplicationContext();
        // A new helper is made on the first call, or when a different application context arrives;
        // otherwise the open helper is reused under the instance lock.
        if (helper == null || helperContext != app) {
            helper = new DbHelper(app);
            helperContext = app;
        }
        return helper.getWritableDatabase();
    }

    /** The reminders of a type for a user, oldest first. */
    public List<Reminder> getReminders(Context context, int type, int userId) {
        List<Reminder> list = new ArrayList<Reminder>();
        // Ordering by _id, an AUTOINCREMENT key, returns the rows in insertion order.
        Cursor cursor = db(context).query(TABLE, null, "user_id=? AND type=?",
                new String[]{String.valueOf(userId), String.valueOf(type)}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** One reminder by id, or null. */
    public Reminder getReminder(Context context, long id, int userId) {
        Cursor cursor = db(context).query(TABLE, null, "_id=? AND user_id=?",
                new String[]{String.valueOf(id), String.valueOf(userId)}, null, null, null);
        try {
            // The row must match both the id and the user, so another user's row id gives null,
            // just like a missing row.
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** Inserts the reminder; returns its new id (also put into id), or -1. */
    public long addReminder(Context context, Reminder reminder, boolean notify, int userId) {
        // SQLiteDatabase.insert returns -1 when the insert fails.
        long id = db(context).insert(TABLE, null, values(reminder, userId));
        // On failure the reminder keeps its old id; on success the caller's object receives the
        // new row id.
        if (id > 0) {
            reminder.id = id;
        }
        return id;
    }

    /** Updates the reminder with its id. */
    public boolean updateReminder(Context context, Reminder reminder, boolean notify, int userId) {
        // Every column except _id is overwritten from the object. The result is false when no row
        // has this id for this user.
        return db(context).update(TABLE, values(reminder, userId), "_id=? AND user_id=?",
                new String[]{String.valueOf(reminder.id), String.valueOf(userId)}) > 0;
    }

    /** Deletes the reminder with the id. */
    public boolean deleteReminder(Context context, long id, boolean notify, int userId) {
        return db(context).delete(TABLE, "_id=? AND user_id=?",
                new String[]{String.valueOf(id), String.valueOf(userId)}) > 0;
    }

    private static ContentValues values(Reminder reminder, int userId) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("type", reminder.type);
        values.put("title", reminder.title);
        // A null date is stored as 0, and read turns 0 or less back into null, so the round trip
        // keeps null.
        values.put("date", reminder.date == null ? 0L : reminder.date.getTimeInMillis());
        values.put("enabled", reminder.enabled ? 1 : 0);
        values.put("repeat", reminder.repeat);
        values.put("time", reminder.time);
        return values;
    }

    private static Reminder read(Cursor cursor) {
        Reminder reminder = new Reminder();
        reminder.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        reminder.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        reminder.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        long date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
        if (date > 0) {
            reminder.date = Calendar.getInstance();
            reminder.date.setTimeInMillis(date);
        }
        // Any stored value other than 1 reads as disabled.
        reminder.enabled = cursor.getInt(cursor.getColumnIndexOrThrow("enabled")) == 1;
        reminder.repeat = cursor.getString(cursor.getColumnIndexOrThrow("repeat"));
        reminder.time = cursor.getString(cursor.getColumnIndexOrThrow("time"));
        return reminder;
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            // The database file is "reminder.db" at schema version 1.
            super(context, "reminder.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // These columns must stay in step with values() and read(), which look them up by
            // name; getColumnIndexOrThrow fails on a missing column.
            db.execSQL("CREATE TABLE reminder (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, type INTEGER,"
                    + " title TEXT, date INTEGER, enabled INTEGER, repeat TEXT, time TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
