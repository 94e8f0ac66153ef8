/*
 * Keeps the signed-in user's day records in a per-user SQLite file, one row per day key, storing
 * the record's JSON and a synced flag. The singleton opens the file lazily from the user id, and
 * reload closes it so the next call opens the file of whoever is signed in then. Local edits go
 * through updateRecord with synced 0; getUnsyncedRecords, markSynced and clearUnsynced serve the
 * upload side, and putSyncedRecord stores rows that arrive already synced. The read methods share
 * query, which parses each row and drops empty records.
 */
package com.velnenex.calendar.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velnenex.calendar.app.AppInjector;
import com.velnenex.calendar.db.trace.RecordModelTraceData;
import com.velnenex.calendar.model.CalendarRecordModel;
import com.velnenex.calendar.model.LoveModel;
import com.velnenex.calendar.util.DateHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The day records of the current user, one row per day ("yyyyMMdd") holding the record's JSON
 * and whether it still has to be sent to the server.
 */
public class RecordController {
    private static RecordController instance;
    private final Context context;
    private RecordDbHelper helper;

    private RecordController(Context context) {
        this.context = context;
    }

    /**
     * Made once per process from AppInjector's context; synchronized so concurrent first calls get
     * the same object.
     */
    public static synchronized RecordController getInstance() {
        if (instance == null) {
            instance = new RecordController(AppInjector.getContext());
        }
        return instance;
    }

    /**
     * Version 1 with no upgrade steps; the date primary key keeps one row per day, and writes use
     * CONFLICT_REPLACE to overwrite it.
     */
    private static class RecordDbHelper extends SQLiteOpenHelper {
        RecordDbHelper(Context context, String name) {
            super(context, name, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE record (date TEXT PRIMARY KEY, json TEXT NOT NULL, synced INTEGER NOT NULL DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private synchronized SQLiteDatabase db() {
        if (helper == null) {
            // The file name embeds the user id, so id 42 opens "calendar_record42.db". The helper
            // is kept, so after a user switch reload() must run first, or calls keep using the
            // previous user's file.
            helper = new RecordDbHelper(context, "calendar_record" + UserController.getUserId(context) + ".db");
        }
        return helper.getWritableDatabase();
    }

    /** Switches to the database of the now signed-in user. */
    public synchronized void reload() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    private static String key(Calendar day) {
        // The key is eight digits, year then month then day, so string comparison matches date
        // order; ORDER BY date and the >= and LIKE filters rely on this.
        return DateHelper.getInstance().format("yyyyMMdd", day);
    }

    private CalendarRecordModel read(String json) {
        try {
            return new CalendarRecordModel(context, new JSONObject(json), true);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The record of the day (empty if none), tracing its changes. */
    public CalendarRecordModel getRecord(Calendar day) {
        RecordModelTraceData record = null;
        Cursor c = db().rawQuery("SELECT json FROM record WHERE date = ?", new String[]{key(day)});
        try {
            if (c.moveToFirst()) {
                try {
                    record = new RecordModelTraceData(context, new JSONObject(c.getString(0)), true);
                } catch (JSONException e) {
                    record = null;
                }
            }
        } finally {
            c.close();
        }
        // Unparseable JSON is treated like a missing row, so callers always get an object, never
        // null.
        if (record == null) {
            record = new RecordModelTraceData();
            Calendar d = Calendar.getInstance();
            // Works on a copy, so the caller's Calendar stays as passed whatever startOfDay does
            // to its argument.
            d.setTimeInMillis(day.getTimeInMillis());
            record.setmCalendar(com.velnenex.calendar.util.DateFormatter.startOfDay(d));
        }
        // Tracing starts only after loading, so only the changes the caller makes from here on are
        // traced.
        record.beginTrace();
        return record;
    }

    public boolean isRecordEmpty(Calendar day) {
        Cursor c = db().rawQuery("SELECT json FROM record WHERE date = ?", new String[]{key(day)});
        try {
            if (!c.moveToFirst()) {
                return true;
            }
            CalendarRecordModel r = read(c.getString(0));
            // A missing row, bad JSON or a record that reports itself empty all count as empty.
            return r == null || r.isEmpty();
        } finally {
            c.close();
        }
    }

    /** Stores the record (an emptied day too, so the server learns of it); sent with the next sync. */
    public void updateRecord(CalendarRecordModel record) {
        ContentValues v = new ContentValues();
        v.put("date", key(record.getmCalendar()));
        v.put("json", record.toJSONObject().toString());
        // synced 0 puts the day into getUnsyncedRecords and getUnsyncedCount until markSynced or
        // clearUnsynced runs.
        v.put("synced", 0);
        // Replaces any row with the same day key, so the last write wins.
        db().insertWithOnConflict("record", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Stores a record that came from the server (already synced). */
    public void putSyncedRecord(CalendarRecordModel record) {
        ContentValues v = new ContentValues();
        v.put("date", key(record.getmCalendar()));
        v.put("json", record.toJSONObject().toString());
        // Marked 1 so getUnsyncedRecords does not return it.
        v.put("synced", 1);
        db().insertWithOnConflict("record", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private List<CalendarRecordModel> query(String where, String[] args) {
        List<CalendarRecordModel> list = new ArrayList<CalendarRecordModel>();
        // where is an SQL fragment whose ? placeholders are filled from args; null returns all
        // rows.
        Cursor c = db().rawQuery("SELECT json FROM record" + (where == null ? "" : " WHERE " + where) + " ORDER BY date", args);
        try {
            while (c.moveToNext()) {
                CalendarRecordModel r = read(c.getString(0));
                // Rows with unparseable JSON, no date or an empty record are skipped, so the empty
                // days kept for sync never reach these lists.
                if (r != null && r.getmCalendar() != null && !r.isEmpty()) {
                    list.add(r);
                }
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Every non-empty record, oldest first. */
    public List<CalendarRecordModel> getAllRecordList(Context context) {
        return query(null, null);
    }

    public List<CalendarRecordModel> getAllRecords() {
        return query(null, null);
    }

    /** Records (empty ones too) not yet sent to the server. */
    public List<JSONObject> getUnsyncedRecords() {
        List<JSONObject> list = new ArrayList<JSONObject>();
        // Unlike query, this includes empty records so the server learns of emptied days; rows
        // whose JSON does not parse are left out but stay marked unsynced.
        Cursor c = db().rawQuery("SELECT json FROM record WHERE synced = 0 ORDER BY date", null);
        try {
            while (c.moveToNext()) {
                try {
                    list.add(new JSONObject(c.getString(0)));
                } catch (JSONException ignored) {
                }
            }
        } finally {
            c.close();
        }
        return list;
    }

    public int getUnsyncedCount() {
        Cursor c = db().rawQuery("SELECT COUNT(*) FROM record WHERE synced = 0", null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * Each entry must be a day key in the "yyyyMMdd" form; a key with no row updates nothing.
     */
    public void markSynced(List<String> dates) {
        for (String date : dates) {
            ContentValues v = new ContentValues();
            v.put("synced", 1);
            db().update("record", v, "date = ?", new String[]{date});
        }
    }

    public void clearAll() {
        // Removes every row, unsynced ones included.
        db().delete("record", null, null);
    }

    /** Moves the records of another user's store (0: signed out) into this user's, to be sent. */
    public void mergeFrom(int userId) {
        // Reads another user's file; for example, userId 0 opens "calendar_record0.db". Each
        // non-empty record is written into the current user's file through updateRecord, so it
        // becomes unsynced and replaces any row for the same day.
        RecordDbHelper other = new RecordDbHelper(context, "calendar_record" + userId + ".db");
        Cursor c = other.getWritableDatabase().rawQuery("SELECT json FROM record", null);
        try {
            while (c.moveToNext()) {
                CalendarRecordModel r = read(c.getString(0));
                if (r != null && r.getmCalendar() != null && !r.isEmpty()) {
                    updateRecord(r);
                }
            }
            // The other table is emptied only after every row has been copied; the cursor and
            // helper are closed even when copying fails.
            other.getWritableDatabase().delete("record", null, null);
        } finally {
            c.close();
            other.close();
        }
    }

    /** Nothing waits to be sent any more; the records stay. */
    public void clearUnsynced() {
        ContentValues v = new ContentValues();
        v.put("synced", 1);
        db().update("record", v, "synced = ?", new String[]{"0"});
    }

    /** Months ("yyyyMM") that hold records. */
    public List<String> getMonthList() {
        List<String> months = new ArrayList<String>();
        // Taking the first six characters turns "yyyyMMdd" into "yyyyMM", one entry per distinct
        // month.
        Cursor c = db().rawQuery("SELECT DISTINCT substr(date, 1, 6) FROM record ORDER BY date", null);
        try {
            while (c.moveToNext()) {
                months.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return months;
    }

    /** The pregnancy switch value of every recorded day in those months. */
    public Map<Calendar, Integer> getDateValues(List<String> months) {
        Map<Calendar, Integer> map = new LinkedHashMap<Calendar, Integer>();
        for (String month : months) {
            // month + "%" matches every day key of that month; the LinkedHashMap keeps the months
            // in order and, within each month, the days in order.
            for (CalendarRecordModel r : query("date LIKE ?", new String[]{month + "%"})) {
                map.put(r.getmCalendar(), r.getTracePregnancy());
            }
        }
        return map;
    }

    /** Records with loves, oldest first. */
    public List<CalendarRecordModel> getLoveAnalysisList() {
        List<CalendarRecordModel> list = new ArrayList<CalendarRecordModel>();
        for (CalendarRecordModel r : query(null, null)) {
            // Built on query, so empty records are already excluded.
            if (r.hasLoveRecord()) {
                list.add(r);
            }
        }
        return list;
    }

    public List<LoveModel> getLoveList(Calendar day) {
        List<CalendarRecordModel> list = query("date = ?", new String[]{key(day)});
        // Matches the exact day; a missing row or an empty record gives a new empty list.
        return list.isEmpty() ? new ArrayList<LoveModel>() : list.get(0).getLoveList();
    }

    /** Records from the day on, oldest first. */
    public List<CalendarRecordModel> getRecordsSince(Calendar day) {
        return query("date >= ?", new String[]{key(day)});
    }

    /**
     * Reverses key, returning null when the text is not a valid "yyyyMMdd" value.
     */
    static Calendar parseKey(String date) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(DateHelper.getInstance().parse("yyyyMMdd", date));
            return c;
        } catch (ParseException e) {
            return null;
        }
    }
}
