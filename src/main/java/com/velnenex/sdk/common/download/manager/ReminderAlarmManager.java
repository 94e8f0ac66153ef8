/*
 * Keeps one shared pair of local stores for download records: a task store and a thread store
 * whose rows hold per-range progress, both looked up by the download URL. A lazily built singleton
 * gives every caller the same instance, and each read and write method is synchronized on it, so
 * progress updates arriving from several network callbacks run one at a time. Each method forwards
 * to one store call; deleteThreads and removeThreads reach different thread-store methods (delete
 * versus deleteAll).
 */
package com.velnenex.sdk.common.download.manager;

import android.content.Context;

import com.velnenex.sdk.common.download.db.ThreadDatabase;
import com.velnenex.sdk.common.download.db.TaskDatabase;
import com.velnenex.sdk.common.download.entities.TaskInfo;
import com.velnenex.sdk.common.download.entities.ThreadInfo;

import java.util.List;

/**
 * 下载本地数据库 操作对象
 */

public final class ReminderAlarmManager {

    private static ReminderAlarmManager instance = null;

    private TaskDatabase taskDatabase;
    private ThreadDatabase threadDatabase;

    /**
     * Both stores are built from the Context passed to the first getInstance call.
     */
    private ReminderAlarmManager(Context context) {
        taskDatabase = new TaskDatabase(context);
        threadDatabase = new ThreadDatabase(context);
    }

    /**
     * Later calls ignore their Context argument and return the instance built by the first call.
     */
    public static synchronized ReminderAlarmManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReminderAlarmManager(context);
        }
        return instance;
    }

    public synchronized void saveTask(TaskInfo taskInfo) {
        taskDatabase.insert(taskInfo);
    }

    public synchronized void deleteTask(String url) {
        taskDatabase.delete(url);
    }

    public synchronized void updateTask(TaskInfo taskInfo) {
        taskDatabase.update(taskInfo);
    }

    public synchronized TaskInfo getTask(String url) {
        return taskDatabase.query(url);
    }

    public synchronized void saveThread(ThreadInfo threadInfo) {
        threadDatabase.insert(threadInfo);
    }

    public synchronized void deleteThreads(String url) {
        threadDatabase.delete(url);
    }

    /**
     * ReminderNotifier calls this form to clear every range record of a URL before a fresh start
     * and after a finished download.
     */
    public synchronized void removeThreads(String url) {
        threadDatabase.deleteAll(url);
    }

    public synchronized void updateThread(ThreadInfo threadInfo) {
        threadDatabase.update(threadInfo);
    }

    public synchronized ThreadInfo getThread(String url) {
        return threadDatabase.query(url);
    }

    public synchronized List<ThreadInfo> getThreads(String url) {
        return threadDatabase.queryAll(url);
    }

    public void close() {
        taskDatabase.close();
    }
}
