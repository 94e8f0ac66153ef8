/*
 * Holds one period's start and end Calendar and records finish-state changes in a
 * TraceDataComposite created in the constructor. beginTrace and stopTrace switch that recorder on
 * and off. getPrimaryKey gives the yyyyMMdd form of the start day, which identifies the period in
 * traces. Only setEndCalendar feeds the recorder. The two-argument constructor assigns the end day
 * directly, so building a model never adds a leaf.
 */
package com.velnenex.calendar.model;

import com.velnenex.calendar.db.trace.TraceDataComponent;
import com.velnenex.calendar.db.trace.TraceDataComposite;
import com.velnenex.calendar.db.trace.Traceable;
import com.velnenex.calendar.util.DateHelper;

import java.util.Calendar;

/**
 * One period: start day and end day (null while it is still running). Once tracing is on, ending
 * or reopening the period is logged as an "is_menstruation_finished" trace leaf.
 */
public class MenstrualModel implements Traceable {
    private Calendar startCalendar;
    private Calendar endCalendar;
    private boolean bShowTongjingQingwei;
    private boolean bShowTongjingYanzhong;
    private TraceDataComposite recorder;

    public MenstrualModel() {
        // Each instance owns its recorder, keyed by the simple class name "MenstrualModel".
        recorder = new TraceDataComposite(this);
        recorder.setKey(MenstrualModel.class.getSimpleName());
    }

    public MenstrualModel(Calendar start, Calendar end) {
        // Runs the no-argument constructor first, so the recorder exists before the dates are
        // assigned.
        this();
        this.startCalendar = start;
        this.endCalendar = end;
    }

    public Calendar getStartCalendar() {
        return startCalendar;
    }

    public void setStartCalendar(Calendar startCalendar) {
        this.startCalendar = startCalendar;
    }

    public Calendar getEndCalendar() {
        return endCalendar;
    }

    public void setEndCalendar(Calendar endCalendar) {
        // The leaf gets the new finished state, then the old one, as "true"/"false" strings. It
        // must run before the field is assigned, because the old state is read from
        // this.endCalendar. Setting an end on a running period logs "true" over "false".
        recorder.addLeaf("is_menstruation_finished", String.valueOf(endCalendar != null),
                String.valueOf(this.endCalendar != null));
        this.endCalendar = endCalendar;
    }

    public boolean isbShowTongjingQingwei() {
        return bShowTongjingQingwei;
    }

    public void setbShowTongjingQingwei(boolean b) {
        this.bShowTongjingQingwei = b;
    }

    public boolean isbShowTongjingYanzhong() {
        return bShowTongjingYanzhong;
    }

    public void setbShowTongjingYanzhong(boolean b) {
        this.bShowTongjingYanzhong = b;
    }

    @Override
    public void beginTrace() {
        recorder.setEnabled(true);
    }

    @Override
    public void stopTrace() {
        recorder.setEnabled(false);
    }

    @Override
    public TraceDataComponent getTraceDataModel() {
        return recorder;
    }

    @Override
    public String getPrimaryKey() {
        // With no start day the key is "", never null.
        if (startCalendar == null) {
            return "";
        }
        // Eight digits: year, month, day of the start Calendar.
        return DateHelper.getInstance().format("yyyyMMdd", startCalendar);
    }
}
