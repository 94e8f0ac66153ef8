/*
 * Turns the record summaries from a lazily obtained ChouchouManager into chart data: x-axis
 * labels, y values, a scroll flag and a chart width. It also passes through counts, the latest
 * note and the latest record. init must be called after injection to build the chart data; until
 * then the label and value getters return null and isScrollable returns true. The count and record
 * getters query the manager on every call instead of caching.
 */
package com.velnenex.calendar.controller;

import android.content.Context;

import com.velnenex.app.common.util.DateUtils;
import com.velnenex.calendar.app.AppInjector;
import com.velnenex.calendar.mananger.ChouchouManager;
import com.velnenex.calendar.model.ChouchouColumnModel;
import com.velnenex.calendar.model.ChouchouModel;
import com.velnenex.calendar.util.DateFormatter;
import com.velnenex.period.base.controller.SyController;
import com.velnenex.sdk.core.Logger;

import dagger.Lazy;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

public class ChouchouAnalysisController extends SyController {
    public static final String TAG = "ChouchouAnalysisController";

    /**
     * Label for padding columns, each paired with a y value of 0.
     */
    public static final String EMPTY_LABEL = "  ";
    private List<String> xLabels;
    private List<Float> yValues;
    private Context context;
    private List<ChouchouColumnModel> records;
    private boolean scrollable = true;
    private float chartWidth;

    @Inject
    Lazy<ChouchouManager> mChouchouManager;

    /**
     * The inject adapter assigns mChouchouManager only after this constructor returns, so no
     * manager call can happen here; chart setup waits for init.
     */
    @Inject
    public ChouchouAnalysisController() {
        super();

        this.context = AppInjector.getContext();
    }

    public void init() {
        setup();
    }

    private void setup() {
        // Preload records for calculation
        setupXAxisLabel();
    }

    /**
     *
     * @param timestamp  时间戳  秒数
     */
    private String formatLabel(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        // Timestamps arrive in seconds, hence the scaling to milliseconds.
        calendar.setTimeInMillis(timestamp * 1000);

        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        String weekDay = DateFormatter.format(calendar);

        String title = "";
        // The check uses the current day at call time, so whether a column reads 今天 depends on
        // when setup runs.
        if(DateUtils.isSameDay(Calendar.getInstance(), calendar)) {
            title = "今天\n" + weekDay;
        } else {
            // Calendar.MONTH is zero-based, so March 7 becomes "3/7" followed by a newline and the
            // weekday text.
            title = (month + 1) + "/" + dayOfMonth + "\n" + weekDay;
        }

        return title;
    }

    /**
     * 6条记录或以上：只有真实记录
     * 少于6条记录：先5条空记录，然后是真实记录，再用空记录补齐
     */
    private void setupXAxisLabel() {
        long timestamp = System.currentTimeMillis();

        // The record list is fetched again and both lists are rebuilt, so each init replaces the
        // earlier chart data.
        records = mChouchouManager.get().getColumnModels();
        xLabels = new ArrayList<String>();
        yValues = new ArrayList<Float>();

        xLabels.clear();
        yValues.clear();

        // Example with 3 records: width 2 + 3 × 0.5 = 3.5, then 5 blank columns, 3 real ones and
        // 11 − 8 = 3 blanks, 11 columns in all. With 0 records the count is 5 + 0 + 6.
        if(records.size() < 6) {
            scrollable = false;
            chartWidth = 2 + records.size() * 0.5f;
            for(int i=0; i<5; i++) {
                xLabels.add(EMPTY_LABEL);
                yValues.add(Float.valueOf(0f));
            }
            for(int i=0; i<records.size(); i++) {
                xLabels.add(formatLabel(records.get(i).getCalendar()));
                yValues.add(Float.valueOf(records.get(i).getCount()));
            }
            // 补齐到11个label
            for (int i=0; i<(11 - (5 + records.size())); i++) {
                xLabels.add(EMPTY_LABEL);
                yValues.add(Float.valueOf(0f));
            }
        } else {
            scrollable = true;
            // From 6 records on, only real columns are added and the width is the count minus 6;
            // 10 records give 4, and exactly 6 give 0.
            chartWidth = records.size() - 6;

            for(int i=0; i<records.size(); i++) {
                xLabels.add(formatLabel(records.get(i).getCalendar()));
                yValues.add(Float.valueOf(records.get(i).getCount()));
            }
        }
        long elapsed = System.currentTimeMillis() - timestamp;
        Logger.info(TAG, "setupXAxisLabel() use " + elapsed + " milliseconds!");
    }

    public List<String> getXLabels() {
        return xLabels;
    }

    public List<Float> getYValues() {
        return yValues;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public float getChartWidth() {
        return chartWidth;
    }

    public int getTodayCount() {
        return mChouchouManager.get().getTodayCount();
    }

    public int getTotalCount() {
        return mChouchouManager.get().getTotalCount();
    }

    public String getLatestNote() {
        return mChouchouManager.get().getLatestNote();
    }

    /**
     * Counts getRecords(true), which need not match the number of chart columns built from
     * getColumnModels.
     */
    public int getRecordCount() {
        return mChouchouManager.get().getRecords(true).size();
    }

    public ChouchouModel getLatestRecord() {
        return mChouchouManager.get().getLatestRecord();
    }

    /**
     * 最近一条记录当天的所有记录中是否没有异常的颜色或形状
     */
    public boolean isDayClean() {
        ChouchouModel record = mChouchouManager.get().getLatestRecord();

        // With no latest record the day counts as clean.
        if(record != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(record.getDatetime() * 1000L);

            List<ChouchouModel> dayRecords = mChouchouManager.get().getRecordsOn(calendar);
            for(ChouchouModel cm : dayRecords) {
                int color = cm.getColor();
                int shape = cm.getShape();

                // A single record on that day that matches any of these color codes,
                // color-and-shape pairs or shape codes makes the result false. An empty day list
                // stays true.
                if(color == 4 || color == 12 || (color == 9 && shape == 11)
                        || (color == 5 && shape == 10) || (color == 8 && shape == 7)
                        || shape == 6 || shape == 12 || shape == 13 || shape == 14) {

                    return false;
                }
            }

            return true;
        } else {
            return true;
        }
    }

    public ChouchouModel getLatestChouchou() {
        return mChouchouManager.get().getLatestRecord();
    }

    public String getSummary(Context context) {
        // The count is read fresh from the manager on each call.
        return "今日臭臭" + getTodayCount() + "次";
    }

}
