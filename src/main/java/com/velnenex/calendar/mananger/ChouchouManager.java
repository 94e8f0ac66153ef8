/*
 * Keeps the baby's poop records in a per-user SQLite file, keyed by the record time in seconds,
 * and sends them to the server. Every local write goes through updateRecord, which replaces any
 * row with the same datetime. The display queries filter on is_delete and state, so hidden rows
 * and rows awaiting server deletion never reach the screen. getPendingRecords and
 * getDeletedRecords select the rows to send, uploadRecords and deleteOnServer send them, and the
 * server calls never touch the database themselves. The counts, day groups and columns are all
 * derived from getRecords(true), newest first.
 */
package com.velnenex.calendar.mananger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;
import com.velnenex.calendar.api.ApiPath;
import com.velnenex.calendar.controller.UserController;
import com.velnenex.calendar.model.ChouchouColumnModel;
import com.velnenex.calendar.model.ChouchouModel;
import com.velnenex.calendar.model.ChouchouRecordModel;
import com.velnenex.calendar.util.DateFormatter;
import com.velnenex.framework.http.LgDataWrapper;
import com.velnenex.sdk.common.http.HttpClient;
import com.velnenex.sdk.common.http.HttpRequest;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.sdk.common.http.JsonRequestBody;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * The baby's poop records in the local database and their server calls. Each row has a sync
 * state: 0 waiting to be uploaded, 1 synced, 2 deleted here and waiting to be deleted on the
 * server. Records with is_delete 1 are kept but not shown.
 */
public class ChouchouManager extends CalendarBaseManager {
    public static final int STATE_PENDING = 0;
    public static final int STATE_SYNCED = 1;
    public static final int STATE_DELETED = 2;

    /**
     * Replaced whenever the signed-in user changes; see db().
     */
    private DbHelper helper;

    @Inject
    public ChouchouManager(Context context) {
        super(context);
    }

    /** A manager for server calls of a given kind (the kind is not used further). */
    public ChouchouManager(Context context, int type) {
        super(context);
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context, String name) {
            super(context, name, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Because datetime is the primary key, a second write for the same second replaces the
            // first row.
            db.execSQL("CREATE TABLE chouchou (datetime INTEGER PRIMARY KEY, color INTEGER, shape INTEGER, "
                    + "is_delete INTEGER, state INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /** The current user's poop database. */
    private synchronized SQLiteDatabase db() {
        // The file name includes the user id, so each account gets its own table.
        String name = "chouchou" + UserController.getUserId(context) + ".db";
        // Reopens only when the user has changed, closing the old helper first so its connection
        // is released.
        if (helper == null || !name.equals(helper.getDatabaseName())) {
            if (helper != null) {
                helper.close();
            }
            helper = new DbHelper(context, name);
        }
        // On first use, getWritableDatabase creates the file and runs onCreate to make the table.
        return helper.getWritableDatabase();
    }

    public void updateRecord(long datetime, int color, int shape, int isDelete, int syncState) {
        ContentValues v = new ContentValues();
        v.put("datetime", datetime);
        v.put("color", color);
        v.put("shape", shape);
        v.put("is_delete", isDelete);
        v.put("state", syncState);
        // REPLACE removes the old row with the same datetime and inserts this one, so any edit or
        // state change rewrites all five columns.
        db().insertWithOnConflict("chouchou", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private List<ChouchouModel> query(String where, String[] args) {
        List<ChouchouModel> list = new ArrayList<ChouchouModel>();
        // The state column is not read into the model, only these four columns; datetime DESC puts
        // the newest record first.
        Cursor c = db().query("chouchou", new String[]{"datetime", "color", "shape", "is_delete"}, where, args,
                null, null, "datetime DESC");
        try {
            while (c.moveToNext()) {
                ChouchouModel m = new ChouchouModel();
                m.setDatetime(c.getLong(0));
                m.setColor(c.getInt(1));
                m.setShape(c.getInt(2));
                m.setIs_delete(c.getInt(3));
                list.add(m);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public List<ChouchouModel> getPendingRecords() {
        return query("state = ?", new String[]{String.valueOf(STATE_PENDING)});
    }

    public List<ChouchouModel> getDeletedRecords() {
        return query("state = ?", new String[]{String.valueOf(STATE_DELETED)});
    }

    public boolean hasRecord(long datetime) {
        // Matches only shown rows: rows not hidden by is_delete and not awaiting server deletion.
        return !query("datetime = ? AND is_delete = 0 AND state != ?",
                new String[]{String.valueOf(datetime), String.valueOf(STATE_DELETED)}).isEmpty();
    }

    /** Shown records, newest first (withDeleted also returns records deleted here). */
    public List<ChouchouModel> getRecords(boolean visibleOnly) {
        // Passing false returns every row, including hidden rows and rows awaiting deletion.
        if (!visibleOnly) {
            return query(null, null);
        }
        return query("is_delete = 0 AND state != ?", new String[]{String.valueOf(STATE_DELETED)});
    }

    public List<ChouchouModel> getAllRecords() {
        return getRecords(true);
    }

    /** Shown records of that day, newest first. */
    public List<ChouchouModel> getRecordsOn(Calendar day) {
        // datetime is in seconds, so the day runs from its midnight in seconds to 86400 seconds
        // later.
        long from = DateFormatter.startOfDay(day).getTimeInMillis() / 1000;
        return query("is_delete = 0 AND state != ? AND datetime >= ? AND datetime < ?",
                new String[]{String.valueOf(STATE_DELETED), String.valueOf(from), String.valueOf(from + 86400)});
    }

    public ChouchouModel getLatestRecord() {
        List<ChouchouModel> list = getRecords(true);
        // The first element is the newest record, because query sorts descending.
        return list.isEmpty() ? null : list.get(0);
    }

    /** The records grouped by day, newest day first. */
    public List<ChouchouRecordModel> toRecordModels(List<ChouchouModel> records) {
        List<ChouchouRecordModel> days = new ArrayList<ChouchouRecordModel>();
        ChouchouRecordModel current = null;
        for (ChouchouModel m : records) {
            long day = dayOf(m.getDatetime());
            // Only adjacent records are grouped, so the input must be sorted by time, as query
            // returns it; one day's records separated by another day's would form two groups.
            if (current == null || current.getCalendar() != day) {
                current = new ChouchouRecordModel();
                current.setCalendar(day);
                days.add(current);
            }
            current.getRecords().add(m);
        }
        return days;
    }

    /**
     * Converts seconds to the local midnight of that day, still in seconds.
     */
    private static long dayOf(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        return DateFormatter.startOfDay(c).getTimeInMillis() / 1000;
    }

    /** Counts per day with records, oldest first. */
    public List<ChouchouColumnModel> getColumnModels() {
        List<ChouchouRecordModel> days = toRecordModels(getRecords(true));
        List<ChouchouColumnModel> columns = new ArrayList<ChouchouColumnModel>();
        // Walking the newest-first groups backwards gives oldest-first columns: groups for days C,
        // B, A become columns A, B, C.
        for (int i = days.size() - 1; i >= 0; i--) {
            columns.add(new ChouchouColumnModel(days.get(i).getCalendar(), days.get(i).getCount()));
        }
        return columns;
    }

    public int getTodayCount() {
        return getRecordsOn(Calendar.getInstance()).size();
    }

    public int getTotalCount() {
        return getRecords(true).size();
    }

    /** "M月d日 HH:mm" of the latest record, "" without records. */
    public String getLatestNote() {
        ChouchouModel latest = getLatestRecord();
        // Seconds are scaled to milliseconds for formatting.
        return latest == null ? "" : DateFormatter.format(latest.getDatetime() * 1000, "M月d日 HH:mm");
    }

    // --- server ---

    /** One page (1-based) of the server's records, newest first. */
    public HttpResult fetchRecords(int page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        // Uses a fresh HttpClient, while the other calls take the caller's client.
        return call(new HttpClient(), ApiPath.babyShit, new HttpRequest(params));
    }

    /** Sends the records, with the server timestamp of the last sync. */
    public HttpResult uploadRecords(HttpClient client, List<ChouchouModel> records, String timestamp) {
        Map<String, String> params = new HashMap<String, String>();
        // Without a timestamp, the parameter is left out.
        if (timestamp != null) {
            params.put("timestamp", timestamp);
        }
        // The records are sent as a JSON array body, with the timestamp as a separate parameter.
        return call(client, ApiPath.babyShitList, new JsonRequestBody(JSON.toJSONString(records), params));
    }

    public HttpResult deleteOnServer(HttpClient client, long datetime) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("datetime", String.valueOf(datetime));
        return call(client, ApiPath.babyShitDetail, new HttpRequest(params));
    }

    /** A failed call gives an unsuccessful, empty result. */
    private HttpResult call(HttpClient client, ApiPath path, HttpRequest body) {
        try {
            return requestWithinParseJson(client, path.getUrl(), path.getMethod(), body, LgDataWrapper.class);
        } catch (Exception e) {
            HttpResult failed = new HttpResult();
            failed.setSuccess(false);
            failed.setErrorMessage(String.valueOf(e.getMessage()));
            return failed;
        }
    }
}
