/*
 * Keeps a local history of read feed items and uses it to set read flags on lists before display.
 * recordRead stores or refreshes an entry keyed by id and type with the current time.
 * markReadWithinDays compares incoming items against that history. Entries older than
 * RETENTION_DAYS are deleted at most once per calendar day, triggered lazily from
 * markReadWithinDays. The last cleanup time is kept in preferences.
 */
package com.velnenex.period.base.controller;

import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.framework.storage.PrefsStore;
import com.velnenex.app.common.util.DateUtils;
import com.velnenex.period.base.manager.FeedsReadHistoryManager;
import com.velnenex.period.base.model.FeedsReadHistoryDO;
import com.velnenex.period.base.model.FeedsReadItem;

import java.util.Calendar;
import java.util.List;

public class FeedsReadHistoryController {
    private FeedsReadHistoryManager historyManager;

    //数据保存时间（单位天）
    private final int RETENTION_DAYS = 15;

    //数据清理key在SharePreference
    private final String CLEANUP_KEY = "delete_unless_feeds_timestamp";

    public FeedsReadHistoryController() {
        // Uses the application context, so the singleton does not hold any activity.
        historyManager = new FeedsReadHistoryManager(AppContextHolder.getContext());
    }

    private static FeedsReadHistoryController instance;

    public static FeedsReadHistoryController getInstance() {
        if (instance == null) {
            synchronized (FeedsReadHistoryController.class) {
                if (instance == null) {
                    instance = new FeedsReadHistoryController();
                }
            }
        }
        return instance;
    }

    /**
     * 标记所有已读(保留天数内)
     *
     * @param datas 数据
     */
    public <T extends FeedsReadItem> void markAllRead(List<T> datas) {
        markReadWithinDays(datas, RETENTION_DAYS);
    }

    /**
     * 标记那些已读（N天内）
     *
     * @param datas 数据
     */
    public <T extends FeedsReadItem> void markReadWithinDays(List<T> datas, int maxDays) {
        // Null or empty input returns at once without triggering a cleanup.
        if (datas == null || datas.size() == 0) {
            return;
        }
        //定期清理数据
        if (needsCleanup()) {
            cleanupOlderThan(RETENTION_DAYS);
        }

        List<FeedsReadHistoryDO> readHistoryDBList;
        // Only a window of 1 to 14 days uses a time-bounded query. For example, maxDays 7 queries
        // entries since the same clock time seven days ago. Zero, negative or 15+ values read
        // everything, which after cleanup spans about 15 days.
        if (maxDays < RETENTION_DAYS && maxDays > 0) {
            readHistoryDBList = historyManager.queryByTime(daysAgoMillis(-maxDays));
        } else {
            readHistoryDBList = historyManager.queryAll();
        }
        if (readHistoryDBList == null || readHistoryDBList.size() == 0) {
            // With no history the method returns early and leaves every item's existing read flag
            // untouched.
            return;
        }

        for (FeedsReadItem item : datas) {
            // Items of type 0 are skipped and keep whatever read flag they already had.
            if (item.getType() == 0) {
                continue;
            }
            for (FeedsReadHistoryDO readHistoryDO : readHistoryDBList) {
                // The flag is set false on each mismatch and true on the first match, then the
                // loop breaks. The final value is therefore true exactly when some entry matches
                // both id and type. The cost is items times entries.
                if (item.getId() == readHistoryDO.getId() && item.getType() == readHistoryDO.getType()) {
                    item.setRead(true);
                    break;
                } else {
                    item.setRead(false);
                }
            }
        }
    }

    /**
     * 记录阅读记录（覆盖）
     */
    public void recordRead(FeedsReadItem item) {
        // Acts as an upsert: an existing entry has its timestamp refreshed, otherwise a new one is
        // created, then it is saved either way.
        FeedsReadHistoryDO readHistoryDO = historyManager.query(item.getId(), item.getType());
        if (readHistoryDO == null) {
            readHistoryDO = new FeedsReadHistoryDO(item.getId(), item.getType(), System.currentTimeMillis());
        } else {
            readHistoryDO.updateInfo(item.getId(), item.getType(), System.currentTimeMillis());
        }
        historyManager.save(readHistoryDO);
    }

    /**
     * 得到相对今天偏移若干天的时间
     *
     * @param days 天数，正数表示向后推，负数向前推
     */
    private long daysAgoMillis(int days) {
        Calendar c = (Calendar) Calendar.getInstance().clone();
        // Calendar.add shifts by calendar days and keeps the time of day. A value of -15 gives now
        // minus 15 days.
        c.add(Calendar.DATE, days);
        return c.getTimeInMillis();
    }

    /**
     * 是否需要清理
     */
    private boolean needsCleanup() {
        long lastCleanupTime = getLastCleanupTime();
        // A stored 0 means no cleanup has ever run, so the first call always cleans.
        if (lastCleanupTime == 0) {
            return true;
        }
        Calendar now = Calendar.getInstance();
        Calendar lastCleanupCal = (Calendar) now.clone();
        lastCleanupCal.setTimeInMillis(lastCleanupTime);
        // Compares calendar days rather than elapsed hours, so a cleanup just before midnight
        // allows another just after.
        return !DateUtils.isSameDay(now, lastCleanupCal);
    }

    /**
     * 删除某天前的数据
     *
     * @param daysAgo 例如：daysAgo为15，则删除15天前的所有数据
     */
    public void cleanupOlderThan(int daysAgo) {
        // The cleanup time is stored before the delete runs.
        saveCleanupTime();
        historyManager.deleteByTime(daysAgoMillis(-daysAgo));
    }

    private void saveCleanupTime() {
        PrefsStore.putLong(CLEANUP_KEY, AppContextHolder.getContext(), System.currentTimeMillis());
    }

    private long getLastCleanupTime() {
        return PrefsStore.getLong(CLEANUP_KEY, AppContextHolder.getContext(), 0L);
    }

}
