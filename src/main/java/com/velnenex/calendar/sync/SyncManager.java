/*
 * Keeps the calendar's sync bookkeeping in the private "calendar_sync" preferences. It hands
 * record questions to RecordController and the actual sync to CalendarSyncManager. One
 * process-wide instance, built by the first getInstance call, owns the preferences. onSyncSuccess
 * updates the sync count and the per-user last-sync time together, while the server timestamp is
 * set on its own through setSyncTimestamp and blanked once by initOnceTimeAfterInstall.
 */
package com.velnenex.calendar.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnenex.calendar.app.AppInjector;
import com.velnenex.calendar.controller.RecordController;
import com.velnenex.calendar.controller.UserController;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Sync bookkeeping of the calendar: last sync time, the server's diary timestamp, how many
 * syncs ran, and the records still to be sent.
 */
public class SyncManager {
    private static SyncManager instance;
    private final SharedPreferences prefs;

    private SyncManager(Context context) {
        // The application context is kept when there is one, so the singleton does not hold on to
        // whichever Context first asked for it.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = app.getSharedPreferences("calendar_sync", Context.MODE_PRIVATE);
    }

    public static synchronized SyncManager getInstance(Context context) {
        if (instance == null) {
            // Created only once; later calls ignore their context argument.
            instance = new SyncManager(context);
        }
        return instance;
    }

    /** Starts a sync of the records in the background. */
    public void sync() {
        CalendarSyncManager.getInstance().sync(false, null);
    }

    public int getUnsyncedCount() {
        return RecordController.getInstance().getUnsyncedCount();
    }

    /** The records still to be sent as a JSON array, "" when there are none. */
    public String getUnsyncedData() {
        List<JSONObject> list = RecordController.getInstance().getUnsyncedRecords();
        // An empty list gives "" rather than "[]", so callers can test for nothing to send by
        // checking for an empty string.
        return list.isEmpty() ? "" : new JSONArray(list).toString();
    }

    /** 0 when nothing waits to be sent, else 1. */
    public int getSyncStatus() {
        return getUnsyncedCount() > 0 ? 1 : 0;
    }

    public int getSyncCount() {
        return prefs.getInt("sync_count", 0);
    }

    public void resetSyncCount() {
        prefs.edit().putInt("sync_count", 0).apply();
    }

    /** The server's diary timestamp of the last sync, "" before the first. */
    public String getSyncTimestamp() {
        return prefs.getString("timestamp", "");
    }

    public void setSyncTimestamp(String timestamp) {
        // null is stored as "", the same value getSyncTimestamp returns before the first sync.
        prefs.edit().putString("timestamp", timestamp == null ? "" : timestamp).apply();
    }

    /** Time (millis, as text) of the signed-in user's last successful sync, "" before the first. */
    public String getLastSyncTime() {
        return prefs.getString(lastSyncKey(), "");
    }

    public void setLastSyncTime(long millis) {
        prefs.edit().putString(lastSyncKey(), String.valueOf(millis)).apply();
    }

    private static String lastSyncKey() {
        // The key carries the signed-in user's id, so each user keeps a separate last-sync time,
        // and after switching users another entry is read.
        return "last_sync" + UserController.getUserId(AppInjector.getContext());
    }

    /** First start after install: the next sync sends every local record. */
    public void initOnceTimeAfterInstall() {
        if (!prefs.getBoolean("installed", false)) {
            // The installed flag makes this run only once per install.
            prefs.edit().putBoolean("installed", true).putString("timestamp", "").apply();
        }
    }

    public void save() {
        // commit writes synchronously, unlike the apply calls elsewhere in this class, so the
        // value is on disk when save returns.
        prefs.edit().putLong("saved_at", System.currentTimeMillis()).commit();
    }

    public void onSyncSuccess() {
        // Increments the stored count and stamps the current time under the per-user key in one
        // edit.
        prefs.edit().putInt("sync_count", getSyncCount() + 1)
                .putString(lastSyncKey(), String.valueOf(System.currentTimeMillis())).apply();
    }

    /** After a backup at logout: what waited for the backup is cleared, the records stay. */
    public void clearBackupRecords() {
        RecordController.getInstance().clearUnsynced();
    }
}
