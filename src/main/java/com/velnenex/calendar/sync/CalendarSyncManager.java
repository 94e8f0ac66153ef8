/*
 * Syncs day records with the server in three steps. It first uploads the change traces, then posts
 * the records RecordController reports as unsynced and marks their dates synced, and finally
 * fetches the server list and stores every row whose date has no local unsynced change. sync,
 * startSync and syncRecordToServer all queue syncNow on one single-thread executor, so syncs
 * started through them run one at a time in order. startAutoSync adds a separate scheduler that
 * only queues a sync every ten minutes while unsynced records exist. Callers of syncNow must not
 * be on the main thread, since it performs blocking requests.
 */
package com.velnenex.calendar.sync;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velnenex.account.prefs.AccountConfig;
import com.velnenex.app.common.task.RxTask;
import com.velnenex.calendar.app.AppInjector;
import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.controller.RecordController;
import com.velnenex.calendar.db.trace.TraceDataControl;
import com.velnenex.calendar.listener.SyncCallback;
import com.velnenex.calendar.mananger.CalendarBaseManager;
import com.velnenex.calendar.model.CalendarRecordModel;
import com.velnenex.framework.http.LgDataWrapper;
import com.velnenex.period.base.e.ApiEndpoint;
import com.velnenex.sdk.common.http.HttpClient;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.sdk.common.http.JsonRequestBody;
import com.velnenex.sdk.core.Logger;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Syncs the day records with the server: sends the change traces, uploads the unsynced records
 * (/diary_node_post) and takes in the server's records (/diary_node_get). Runs in the background.
 */
public class CalendarSyncManager {
    private static final String TAG = "CalendarSyncManager";
    private static final long AUTO_SYNC_MINUTES = 10;
    private static CalendarSyncManager instance;

    /**
     * One worker thread, so queued syncs never overlap each other.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private ScheduledExecutorService scheduler;
    /**
     * Non-null exactly while auto sync is scheduled. It is guarded by the synchronized start, stop
     * and isAutoSyncRunning methods.
     */
    private ScheduledFuture<?> autoSync;

    /** Posted on the bus after a startSync that succeeded: result is a Boolean. */
    public static class SyncResultEvent {
        public Object result;

        public SyncResultEvent(Object result) {
            this.result = result;
        }
    }

    public static synchronized CalendarSyncManager getInstance() {
        if (instance == null) {
            instance = new CalendarSyncManager();
        }
        return instance;
    }

    /** Syncs in the background; the callback (may be null) is told of the start and the outcome. */
    public void sync(final boolean pullAll, final SyncCallback callback) {
        // Callbacks run on the executor thread, not on the caller's thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
                boolean updated;
                try {
                    // updated is true only when at least one server record was stored. A sync that
                    // only uploads reports false.
                    updated = syncNow(pullAll) > 0;
                } catch (Exception e) {
                    Logger.e(TAG, "sync failed: " + e);
                    if (callback != null) {
                        // String.valueOf turns a null exception message into the text "null"
                        // rather than passing null.
                        callback.onFailure(String.valueOf(e.getMessage()));
                    }
                    return;
                }
                if (callback != null) {
                    callback.onComplete(updated);
                }
            }
        });
    }

    /** One sync; false when it failed. */
    private boolean trySync(boolean pullAll) {
        // Swallows every failure, so callers see only true or false.
        try {
            syncNow(pullAll);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void startSync(final boolean showTip, final boolean pullAll) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Nothing is posted on failure, so SyncResultEvent always carries true.
                if (trySync(pullAll)) {
                    EventBus.getDefault().post(new SyncResultEvent(true));
                }
            }
        });
    }

    public void syncRecordToServer(final boolean pullAll, int type, final RxTask task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = trySync(pullAll);
                if (task != null) {
                    // The task learns the outcome even on failure, as false.
                    task.onFinish(ok);
                }
            }
        });
    }

    public synchronized void startAutoSync() {
        // Repeated calls while already scheduled do nothing, so there is never more than one
        // schedule.
        if (autoSync != null) {
            return;
        }
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        // The first run comes ten minutes after start, and each later run ten minutes after the
        // previous check ends. The check only queues sync, so the actual sync time does not
        // stretch the schedule.
        autoSync = scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                if (RecordController.getInstance().getUnsyncedCount() > 0) {
                    sync(false, null);
                }
            }
        }, AUTO_SYNC_MINUTES, AUTO_SYNC_MINUTES, TimeUnit.MINUTES);
    }

    public synchronized void stopAutoSync() {
        if (autoSync != null) {
            // cancel(false) lets a check that is already running finish. The scheduler thread is
            // kept so a later startAutoSync can reuse it.
            autoSync.cancel(false);
            autoSync = null;
        }
    }

    public synchronized boolean isAutoSyncRunning() {
        return autoSync != null;
    }

    /**
     * One sync on the calling thread. Returns how many records came from the server; throws
     * when no user is signed in or a request fails.
     */
    public int syncNow(boolean pullAll) throws Exception {
        // Fails before any request when no user token is stored. sync then reports this through
        // onFailure.
        if (TextUtils.isEmpty(AccountConfig.getInstance(AppInjector.getContext()).getUserIdToken())) {
            throw new Exception("no user signed in");
        }
        SyncManager syncManager = SyncManager.getInstance(AppInjector.getContext());
        RecordController records = RecordController.getInstance();
        // Traces are sent before any record, on every call.
        TraceDataControl.getInstance().uploadTraces();

        List<JSONObject> pending = records.getUnsyncedRecords();
        // With nothing pending no post is made, and the stored sync timestamp is left unchanged.
        if (!pending.isEmpty()) {
            HttpResult result = new HttpClient().request(ApiEndpoint.DIARY_NODE_POST.getUrl(),
                    ApiEndpoint.DIARY_NODE_POST.getMethod(), CalendarBaseManager.authParams(AppInjector.getContext()), new JsonRequestBody(new JSONArray(pending).toString(), null));
            // On failure this throws before markSynced, so the records stay unsynced and are
            // posted again next time.
            checkOk(result);
            List<String> dates = new ArrayList<String>();
            for (JSONObject o : pending) {
                dates.add(o.optString("date"));
            }
            records.markSynced(dates);
            // The server's "Diary-Timestamp" response header of the post is saved as the new sync
            // timestamp.
            syncManager.setSyncTimestamp(result.getEntry().responseHeaders.get("Diary-Timestamp"));
        }

        HttpResult result = new HttpClient().request(ApiEndpoint.DIARY_NODE_GET.getUrl(),
                ApiEndpoint.DIARY_NODE_GET.getMethod(), CalendarBaseManager.authParams(AppInjector.getContext()), null);
        LgDataWrapper wrapper = checkOk(result);
        int pulled = 0;
        if (wrapper.getData() != null) {
            JSONArray list = new JSONArray(wrapper.getData().toString());
            // The unsynced list is read again after the upload, so only dates the controller still
            // reports as unsynced are protected here. Their local version is kept and the server
            // row is skipped. Example: 5 server rows, 2 of them for still-unsynced dates, store 3
            // and return 3.
            List<String> stillPending = new ArrayList<String>();
            for (JSONObject o : records.getUnsyncedRecords()) {
                stillPending.add(o.optString("date"));
            }
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                if (!stillPending.contains(o.optString("date"))) {
                    records.putSyncedRecord(new CalendarRecordModel(AppInjector.getContext(), o, true));
                    pulled++;
                }
            }
        }
        // Reached only when every request succeeded. Any exception above skips it.
        syncManager.onSyncSuccess();
        // Listeners are told only when records were actually stored.
        if (pulled > 0) {
            CalendarController.getInstance().notifyDataChanged(false);
        }
        return pulled;
    }

    /**
     * Turns every failed response into an exception: a null result, a non-success status, an empty
     * body, an unparsable wrapper or a wrapper code other than 0. With a null result the message
     * ends in "". Otherwise it carries the error or server message.
     */
    private static LgDataWrapper checkOk(HttpResult result) throws Exception {
        if (result == null || !result.isSuccess() || result.getResult() == null) {
            throw new Exception("request failed: " + (result == null ? "" : result.getErrorMessage()));
        }
        LgDataWrapper wrapper = JSON.parseObject(result.getResult().toString(), LgDataWrapper.class);
        if (wrapper == null || wrapper.code != 0) {
            throw new Exception("server error: " + (wrapper == null ? "" : wrapper.getMessage()));
        }
        return wrapper;
    }
}
