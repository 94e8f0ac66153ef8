/*
 * Builds a fixed 6 × 7 grid of TextViews once. setPage then fills it with the cached
 * CalendarModels of one month, offset by the weekday the month starts on, hides unused rows and
 * reports the height. render restyles every cell that holds a model, using today, the selected day
 * and stateColor. selectDay and a tap on a cell both go through render and report to the
 * OnViewEventListener.
 */
package com.velnenex.calendar.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenex.calendar.R;
import com.velnenex.calendar.controller.CalendarCacheController;
import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.model.CalendarCacheModel;
import com.velnenex.calendar.model.CalendarModel;
import com.velnenex.calendar.model.DateModel;
import com.velnenex.calendar.model.MenstrualModel;
import com.velnenex.calendar.util.CalendarDateUtil;

import java.util.Calendar;

/**
 * One month page of the home calendar: 6 rows of 7 day cells. Each cell shows the day number on a
 * background telling the day's state (period, predicted period, fertile window, ovulation day,
 * pregnancy); today is marked, the selected day is drawn bold on the selection colour.
 */
public class CalendarView extends LinearLayout {

    public static final int ROWS = 6;
    public static final int COLUMNS = 7;

    /** 0: weeks start on Sunday, 1: on Monday. */
    public static int weekStartIndex = 0;

    public interface OnViewEventListener {
        void onItemClick(int viewIndex, DateModel dateModel, CalendarModel row);

        void onHeightMeasured(float measureHeight);

        void onDateTextUpdate(CalendarModel row, MenstrualModel today);

        void onRowSelected(int row, DateModel selectedModel, CalendarModel currentRow);

        void onDateSelected(DateModel selectedModel);
    }

    private final int viewIndex;
    private final OnViewEventListener listener;
    /**
     * Cells are stored row by row, so row r, column c is index r * 7 + c, and cells[r *
     * COLUMNS].getParent() is that row's LinearLayout.
     */
    private final TextView[] cells = new TextView[ROWS * COLUMNS];
    private final float itemWidth;
    private final float itemHeight;
    /**
     * -1 until setPage is first called.
     */
    private int page = -1;
    private CalendarCacheModel cacheModel;
    private Calendar selected;

    public CalendarView(Context context, int viewIndex, OnViewEventListener listener) {
        super(context);
        this.viewIndex = viewIndex;
        this.listener = listener;
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        // Each cell is a seventh of the screen width, e.g. 1080 px gives about 154.3 px, and 48 dp
        // tall, which is 144 px at density 3. The width is only reported, since cells share their
        // row by weight.
        itemWidth = context.getResources().getDisplayMetrics().widthPixels / (float) COLUMNS;
        itemHeight = 48 * density;
        for (int r = 0; r < ROWS; r++) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(HORIZONTAL);
            for (int c = 0; c < COLUMNS; c++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                line.addView(cell, new LayoutParams(0, (int) itemHeight, 1f));
                cells[r * COLUMNS + c] = cell;
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public float getItemWidth() {
        return itemWidth;
    }

    public float getItemHeight() {
        return itemHeight;
    }

    public int getPage() {
        return page;
    }

    /** Shows the month of the given pager page. */
    public void setPage(int pageIndex) {
        page = pageIndex;
        cacheModel = CalendarCacheController.getInstance().getCacheModel(pageIndex);
        // Every cell is cleared and its tag removed first, so cells outside the month stay blank
        // and render skips them.
        for (TextView cell : cells) {
            cell.setText("");
            cell.setTag(null);
            cell.setOnClickListener(null);
            cell.setBackgroundColor(getResources().getColor(R.color.calendar_day_empty));
            cell.setVisibility(View.VISIBLE);
        }
        Calendar first = CalendarCacheController.getMonthOfPage(pageIndex);
        // Number of blank cells before the 1st. A month starting on Wednesday (DAY_OF_WEEK 4)
        // gives (4 − 1 − 0 + 7) % 7 = 3 with Sunday first and 2 with Monday first; a Sunday start
        // with Monday first gives 6.
        int lead = (first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY - weekStartIndex + 7) % 7;
        for (int i = 0; i < cacheModel.list.size(); i++) {
            final CalendarModel model = cacheModel.list.get(i);
            TextView cell = cells[lead + i];
            cell.setTag(model);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDayClick(model);
                }
            });
        }
        // Rows from linecount on are hidden and the rest shown again, since a page reused for a
        // longer month must get its rows back.
        for (int r = cacheModel.linecount; r < ROWS; r++) {
            ((View) cells[r * COLUMNS].getParent()).setVisibility(View.GONE);
        }
        for (int r = 0; r < cacheModel.linecount; r++) {
            ((View) cells[r * COLUMNS].getParent()).setVisibility(View.VISIBLE);
        }
        render();
        if (listener != null) {
            // The reported height is rows times cell height, e.g. 5 × 144 = 720 px.
            listener.onHeightMeasured(itemHeight * cacheModel.linecount);
        }
    }

    private void render() {
        Calendar today = Calendar.getInstance();
        for (TextView cell : cells) {
            if (!(cell.getTag() instanceof CalendarModel)) {
                continue;
            }
            CalendarModel model = (CalendarModel) cell.getTag();
            boolean isToday = CalendarDateUtil.isSameDay(model.calendar, today);
            boolean isSelected = selected != null && CalendarDateUtil.isSameDay(model.calendar, selected);
            cell.setText(isToday ? "今" : String.valueOf(model.calendar.get(Calendar.DAY_OF_MONTH)));
            cell.setBackgroundColor(getResources().getColor(stateColor(model, today)));
            cell.setSelected(isSelected);
            cell.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
            cell.setTextColor(getResources().getColor(isSelected ? R.color.calendar_day_selected_text
                    : (isToday ? R.color.calendar_day_today_text : R.color.calendar_day_text)));
        }
    }

    /** Colour resource telling the day's state apart. */
    public static int stateColor(CalendarModel model, Calendar today) {
        // Pregnancy takes precedence over any status.
        if (model.isPregnancy()) {
            return R.color.calendar_day_pregnancy;
        }
        switch (model.status) {
            case 2:
                // A period day after today gets the predicted colour. The isSameDay check keeps
                // today itself out, because a later hour of today would otherwise count as after
                // the current time.
                return model.calendar.after(today) && !CalendarDateUtil.isSameDay(model.calendar, today)
                        ? R.color.calendar_day_period_predicted : R.color.calendar_day_period;
            case 1:
                return R.color.calendar_day_fertile;
            case 3:
                return R.color.calendar_day_ovulation;
            default:
                return R.color.calendar_day_safe;
        }
    }

    /** The cell showing the given day of this page, or null. */
    public TextView findDayView(Calendar day) {
        for (TextView cell : cells) {
            if (cell.getTag() instanceof CalendarModel
                    && CalendarDateUtil.isSameDay(((CalendarModel) cell.getTag()).calendar, day)) {
                return cell;
            }
        }
        return null;
    }

    /** Marks the given day selected and tells the listener the texts for it. */
    public CalendarModel selectDay(Calendar day) {
        // The day is cloned so later changes to the caller's Calendar don't move the selection;
        // null clears it.
        selected = day == null ? null : (Calendar) day.clone();
        render();
        TextView cell = day == null ? null : findDayView(day);
        CalendarModel model = cell == null ? null : (CalendarModel) cell.getTag();
        if (model != null && listener != null) {
            listener.onDateTextUpdate(model, findPeriod(model.calendar));
        }
        // Returns null when the day isn't on this page, and in that case the listener is not told.
        return model;
    }

    private MenstrualModel findPeriod(Calendar day) {
        try {
            // Any exception from the cycle manager becomes null, so onDateTextUpdate then gets no
            // period.
            return CalendarController.getInstance().getCycleManager().getPeriodAt(day);
        } catch (Exception e) {
            return null;
        }
    }

    private void onDayClick(CalendarModel model) {
        // The selection is drawn and onDateTextUpdate sent before onItemClick, onDateSelected and
        // onRowSelected, in that order.
        selectDay(model.calendar);
        DateModel date = new DateModel(model.calendar);
        if (listener != null) {
            listener.onItemClick(viewIndex, date, model);
            listener.onDateSelected(date);
            listener.onRowSelected(model.mRow, date, model);
        }
    }
}
