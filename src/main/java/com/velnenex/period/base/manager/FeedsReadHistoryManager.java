/*
 * Stores FeedsReadHistoryDO rows through BaseDAOImpl on the provider whose authority is the app's
 * package name, so a provider must be declared under that authority. Rows are keyed by id and
 * type: save tries an update first and inserts only when no row matched. The time column drives
 * both the range query and the pruning delete.
 */
package com.velnenex.period.base.manager;

import android.content.Context;

import com.velnenex.period.base.model.FeedsReadHistoryDO;
import com.velnenex.sdk.common.database.BaseDAO;
import com.velnenex.sdk.common.database.BaseDAOImpl;

import java.util.List;

/**
 * The read-history rows, in the app's database (one row per id and type).
 */
public class FeedsReadHistoryManager {
    private final BaseDAO dao;

    public FeedsReadHistoryManager(Context context) {
        dao = new BaseDAOImpl(context, context.getPackageName());
    }

    /** Rows read at or after the given time. */
    public List<FeedsReadHistoryDO> queryByTime(long sinceMillis) {
        // The lower bound is inclusive, and the time is passed as a text argument.
        return dao.query(FeedsReadHistoryDO.class, "time>=?", new String[]{String.valueOf(sinceMillis)}, null);
    }

    public List<FeedsReadHistoryDO> queryAll() {
        return dao.queryAll(FeedsReadHistoryDO.class);
    }

    public FeedsReadHistoryDO query(long id, int type) {
        return dao.queryOne(FeedsReadHistoryDO.class, "id=? AND type=?", String.valueOf(id), String.valueOf(type));
    }

    /** Overwrites the row of the same id and type, or adds it. */
    public void save(FeedsReadHistoryDO record) {
        // An update count of 0 means no row has this id and type yet. For example, saving id 5
        // with type 2 twice leaves one row holding the second time.
        int n = dao.update(record, "id=? AND type=?", String.valueOf(record.getId()), String.valueOf(record.getType()));
        if (n == 0) {
            dao.insert(record);
        }
    }

    /** Deletes the rows read before the given time. */
    public void deleteByTime(long beforeMillis) {
        // The bound is strict, so a row read exactly at beforeMillis is kept; queryByTime with the
        // same value would still return it.
        dao.delete(FeedsReadHistoryDO.class, "time<?", String.valueOf(beforeMillis));
    }
}
