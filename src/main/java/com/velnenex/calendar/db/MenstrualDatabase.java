/*
 * Stores a user's period records in SQLite, one row per period: start and end times in epoch
 * millis plus two flags. The database file name is built from the current user id. Rows are
 * identified by their exact start millis, or in updateMenstrualStart by their end millis. A
 * missing start or end is stored as 0 and read back as null through toCalendar. insertMenstrual
 * and deleteMenstrual refresh MenstrualRecordCounter afterwards, and most failures are reported to
 * ErrorReporter instead of thrown. getMenstruals returns rows newest first, leaving out any period
 * that starts tomorrow or later.
 */
package com.velnenex.calendar.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velnenex.app.common.db.BaseDatabase;
import com.velnenex.app.common.util.DateUtils;
import com.velnenex.app.common.util.SqlTableUtils;
import com.velnenex.calendar.controller.UserController;
import com.velnenex.calendar.db.trace.Traceable;
import com.velnenex.calendar.statistics.MenstrualRecordCounter;
import com.velnenex.calendar.model.MenstrualModel;
import com.velnenex.calendar.util.DatabaseLock;
import com.velnenex.calendar.util.DateFormatter;
import com.velnenex.calendar.util.ErrorReporter;
import com.velnenex.sdk.core.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MenstrualDatabase extends BaseDatabase {
    private static final String TAG = "Menstrual_DataBase";


    @Override
    protected String getDatabaseName() {
        // The file name is rebuilt on each call from the current user id via buildDbSuffix.
        Logger.d(TAG, "dbName=period" + buildDbSuffix(context, UserController.getUserId(context)) + ".db");
        return "period" + buildDbSuffix(context, UserController.getUserId(context)) + ".db";
    }

    @Override
    protected String getTableName() {
        return "period";
    }

    @Override
    protected int getVersion() {
        // Raising this above 2 runs onUpgrade, which only adds the two flag columns when they are
        // missing.
        return 2;
    }

    @Override
    protected String getCreateSql() {

        // These column names must match the keys used by the write methods, getMenstruals and
        // onUpgrade.
        sqlBuilder.addColumn("calendar_start", System.currentTimeMillis());
        sqlBuilder.addColumn("calendar_end", System.currentTimeMillis());
        sqlBuilder.addColumn("is_showed_tongjing_qingwei", 0);
        sqlBuilder.addColumn("is_showed_tongjing_yanzhong", 0);

        return sqlBuilder.build();
    }

    public MenstrualDatabase(Context context) {
        super(context);
    }

    public synchronized long insertMenstrual(MenstrualModel menstrual) {
        long result = -1;
        ContentValues values = new ContentValues();
        // A null start or end is written as 0, which toCalendar turns back into null when the row
        // is read.
        values.put("calendar_start", (menstrual.getStartCalendar() == null) ? 0 : menstrual.getStartCalendar().getTimeInMillis());
        values.put("calendar_end", (menstrual.getEndCalendar() == null) ? 0 : menstrual.getEndCalendar().getTimeInMillis());
        try {
            result = insert(values);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(dbName, errorTag, "addMenstrual", e);
        } finally {
            // This runs in finally, so the counter is refreshed even when the insert fails and -1
            // is returned.
            MenstrualRecordCounter.getInstance().refresh();
        }
        return result;
    }

    public synchronized void updateMenstrualEnd(Calendar startCalendar, Calendar endCalendar) {
        Logger.i(TAG, "end.getTimeInMillis(): " + (endCalendar == null ? "" : DateUtils.formatMillis(endCalendar.getTimeInMillis())));
        ContentValues values = new ContentValues();
        values.put("calendar_end", (endCalendar == null) ? 0 : endCalendar.getTimeInMillis());

        try {
            // Matches on the exact start millis, so startCalendar must carry the same time as the
            // stored row. A null start throws inside the try and is only reported.
            update(values, "calendar_start=" + startCalendar.getTimeInMillis());
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(dbName, errorTag, "UpdateMenstrualEnd", e);
        }
    }

    public synchronized void updateMenstrualStart(Calendar startCalendar, Calendar endCalendar) {
        ContentValues values = new ContentValues();
        long endTime = (endCalendar == null) ? 0 : endCalendar.getTimeInMillis();
        // startCalendar is read outside the try, so a null start throws to the caller.
        values.put("calendar_start", startCalendar.getTimeInMillis());
        try {
            // The row is matched on the end, not the start. A null end matches only the unfinished
            // period that starts last, so earlier rows stored with end 0 keep their start.
            update(values, endTime == 0 ? "calendar_end=0 AND calendar_start=(SELECT MAX(calendar_start) FROM "
                    + getTableName() + " WHERE calendar_end=0)" : "calendar_end=" + endTime);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(dbName, errorTag, "UpdateMenstrualStart", e);
        }
    }

    public synchronized void updatePeriodTongjing(MenstrualModel menstrual) {
        try {
            ContentValues values = new ContentValues();
            long startTime = (menstrual.getStartCalendar() == null) ? 0 : menstrual.getStartCalendar().getTimeInMillis();
            values.put("is_showed_tongjing_qingwei", menstrual.isbShowTongjingQingwei() ? 1 : 0);
            values.put("is_showed_tongjing_yanzhong", menstrual.isbShowTongjingYanzhong() ? 1 : 0);
            // A null start matches rows stored with start 0. Flags are written as 1 or 0 and read
            // back in getMenstruals by comparing with 1.
            update(values, "calendar_start=" + startTime);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(dbName, errorTag, "updatePeroidTongjing", e);
        }
    }

    public synchronized List<MenstrualModel> getMenstruals() {
        List<MenstrualModel> menstruals = new ArrayList<MenstrualModel>();
        Cursor cursor = null;
        try {
            cursor = query(getFutureSelection(), "calendar_start desc ");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MenstrualModel menstrual = new MenstrualModel();
                menstrual.setStartCalendar(toCalendar(getLongValue(cursor, "calendar_start")));
                menstrual.setEndCalendar(toCalendar(getLongValue(cursor, "calendar_end")));
                menstrual.setbShowTongjingQingwei(getIntValue(cursor, "is_showed_tongjing_qingwei") == 1);
                menstrual.setbShowTongjingYanzhong(getIntValue(cursor, "is_showed_tongjing_yanzhong") == 1);

                menstruals.add(menstrual);
                cursor.moveToNext();
                // beginTrace is called once the model is fully filled and already in the list.
                if (menstrual != null && menstrual instanceof Traceable) {
                    menstrual.beginTrace();
                }
            }
        } catch (Exception e) {
            // If a failure happens part way through, the rows read so far are still returned.
            e.printStackTrace();
            ErrorReporter.report(dbName, errorTag, "getMenstruals", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return menstruals;
    }

    static Calendar toCalendar(long time) {
        Calendar result;
        // 0 is the stored marker for a missing time; any other value becomes a Calendar in the
        // default time zone.
        if (time == 0) {
            result = null;
        } else {
            result = Calendar.getInstance();
            result.setTimeInMillis(time);
        }

        return result;
    }

    public Boolean deleteMenstrual(Calendar calendar) {
        Logger.i(TAG, "delMenstrual : " + (calendar == null ? "" : calendar.getTimeInMillis()));
        // Unlike the synchronized methods, deletion is serialized through DatabaseLock, which is
        // released in finally along with the counter refresh.
        DatabaseLock.acquire();
        boolean result = false;
        String selection = "";
        try {
            // A null calendar throws here, inside the try, so the call reports the error and
            // returns false.
            selection = "calendar_start=" + calendar.getTimeInMillis();
            result = delete(selection);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(dbName, errorTag, "delMenstrual selection:" + selection, e);
        } finally {
            DatabaseLock.release();
            MenstrualRecordCounter.getInstance().refresh();
        }
        return result;
    }


    public void deleteAll() {
        try {
            delete((String) null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isEmpty() {
        return !hasRecords();
    }


    @Override
    public SQLiteOpenHelper createOpenHelper() {
        return new DatabaseOpenHelper(context);
    }

    private class DatabaseOpenHelper extends SQLiteOpenHelper {


        public DatabaseOpenHelper(Context context) {
            // Uses the inherited dbName and getVersion(), so version 2 triggers onCreate or
            // onUpgrade as needed.
            super(context, dbName, null, getVersion());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            db.execSQL(getCreateSql());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                Logger.w(TAG, "period db-->执行升级");
                // Each column is added only if missing, so the upgrade can run again on a database
                // that already has it without failing.
                if (!SqlTableUtils.hasColumn(db, getTableName(), "is_showed_tongjing_qingwei")) {
                    SqlTableUtils.addColumn(db, getTableName(), "is_showed_tongjing_qingwei", "integer");
                }

                if (!SqlTableUtils.hasColumn(db, getTableName(), "is_showed_tongjing_yanzhong")) {
                    SqlTableUtils.addColumn(db, getTableName(), "is_showed_tongjing_yanzhong", "integer");
                }


            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.report(dbName, errorTag, "onUpgrade Menstrual", e);
            }


        }
    }

    /**
     * 只查询开始时间在明天之前的记录的查询条件
     */
    private String getFutureSelection() {
        // Example: called at 10:00, the bound is the day start from DateFormatter.startOfDay moved
        // one day on. A period starting late today is included; one starting at tomorrow's start
        // is not.
        Calendar tomorrow = DateFormatter.startOfDay(Calendar.getInstance());
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        return tomorrow.getTimeInMillis() + " > calendar_start ";
    }

    @Override
    public void resetDatabase() {
        try {
            // The superclass reset runs before clearTables; an exception from either is only
            // printed.
            super.resetDatabase();
            clearTables();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDbName() {
        return dbName;
    }

    public String getErrorTag() {
        return errorTag;
    }
}
