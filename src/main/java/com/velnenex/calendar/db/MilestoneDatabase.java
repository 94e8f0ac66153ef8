/*
 * Reads milestone rows from a SQLite database that SQLiteAssetHelper provides under the given
 * name, turning each row of the requested table into a MilestoneModel. queryMilestones opens a
 * readable database, reads every row, then closes the helper.
 */
package com.velnenex.calendar.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.velnenex.calendar.model.MilestoneModel;
import com.velnenex.calendar.util.SQLiteAssetHelper;
import com.velnenex.sdk.core.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MilestoneDatabase extends SQLiteAssetHelper {
    private static final int DB_VERSION = 1;
    public static final String TABLE_NAME = "milestone";

    public MilestoneDatabase(Context context, String DB_NAME) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public List<MilestoneModel> queryMilestones(String table_name) {
        List<MilestoneModel> list = new ArrayList<MilestoneModel>();

        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table_name);
        Cursor c = qb.query(db, null, null, null, null, null, null);

        if (c.moveToFirst()) {
            do {
                MilestoneModel model = new MilestoneModel();
                // An empty timeline_id becomes 0, but level is parsed without that check, so an
                // empty or non-numeric level throws NumberFormatException.
                model.setTimeline_id(StringUtil.isEmpty(c.getString(c.getColumnIndex("timeline_id"))) ? 0 : Integer.parseInt(c.getString(c.getColumnIndex("timeline_id"))));
                model.setContent(c.getString(c.getColumnIndex("content")));
                model.setLevel(Integer.parseInt(c.getString(c.getColumnIndex("level"))));
                list.add(model);
            } while (c.moveToNext());
            c.close();
        }
        // The helper is closed after every query, so each call reopens the database.
        close();
        return list;
    }

}
