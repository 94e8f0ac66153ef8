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
    private Context helperContext;

    public static synchronized ReminderScheduler getInstance() {
        if (instance == null) {
            instance = new ReminderScheduler();
        }
        return instance;
    }

    private synchronized SQLiteDatabase db(Context context) {
        Context app = context.getApplicationContext();
        if (helper == null || helperContext != app) {
            helper = new DbHelper(app);
            helperContext = app;
        }
        return helper.getWritableDatabase();
    }

    /** The reminders of a type for a user, oldest first. */
    public List<Reminder> getReminders(Context context, int type, int userId) {
        List<Reminder> list = new ArrayList<Reminder>();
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
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** Inserts the reminder; returns its new id (also put into a), or -1. */
    public long addReminder(Context context, Reminder reminder, boolean notify, int userId) {
        long id = db(context).insert(TABLE, null, values(reminder, userId));
        if (id > 0) {
            reminder.a = id;
        }
        return id;
    }

    /** Updates the reminder with id a. */
    public boolean updateReminder(Context context, Reminder reminder, boolean notify, int userId) {
        return db(context).update(TABLE, values(reminder, userId), "_id=? AND user_id=?",
                new String[]{String.valueOf(reminder.a), String.valueOf(userId)}) > 0;
    }

    /** Deletes the reminder with the id. */
    public boolean deleteReminder(Context context, long id, boolean notify, int userId) {
        return db(context).delete(TABLE, "_id=? AND user_id=?",
                new String[]{String.valueOf(id), String.valueOf(userId)}) > 0;
    }

    private static ContentValues values(Reminder reminder, int userId) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("type", reminder.c);
        values.put("title", reminder.d);
        values.put("date", reminder.e == null ? 0L : reminder.e.getTimeInMillis());
        values.put("enabled", reminder.f ? 1 : 0);
        values.put("repeat", reminder.g);
        values.put("time", reminder.h);
        return values;
    }

    private static Reminder read(Cursor cursor) {
        Reminder reminder = new Reminder();
        reminder.a = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        reminder.c = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        reminder.d = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        long date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
        if (date > 0) {
            reminder.e = Calendar.getInstance();
            reminder.e.setTimeInMillis(date);
        }
        reminder.f = cursor.getInt(cursor.getColumnIndexOrThrow("enabled")) == 1;
        reminder.g = cursor.getString(cursor.getColumnIndexOrThrow("repeat"));
        reminder.h = cursor.getString(cursor.getColumnIndexOrThrow("time"));
        return reminder;
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, "reminder.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE reminder (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, type INTEGER,"
                    + " title TEXT, date INTEGER, enabled INTEGER, repeat TEXT, time TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
