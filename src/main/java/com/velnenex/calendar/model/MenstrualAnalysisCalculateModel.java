/*
 * Public-field result for one cycle. It keeps the period dates and one MenstrualAnalysisModel per
 * analysed item, plus the overall score.
 */
package com.velnenex.calendar.model;

import java.util.Calendar;

/**
 * Analysis of one cycle.
 */
public class MenstrualAnalysisCalculateModel {
    /**
     * Both flags start true, so a fresh result counts as having a period and being calculable
     * until a caller clears them.
     */
    public boolean isHaveMenstrual = true;
    public boolean isCalculable = true;
    public Calendar periodStartCalendar;
    public Calendar periodEndCalendar;
    public Calendar periodLastCalendar;
    /**
     * The four item models are created eagerly, so they are never null on a fresh object.
     */
    public MenstrualAnalysisModel periodStart = new MenstrualAnalysisModel();
    public MenstrualAnalysisModel periodDays = new MenstrualAnalysisModel();
    public MenstrualAnalysisModel periodFlow = new MenstrualAnalysisModel();
    public MenstrualAnalysisModel periodTongjing = new MenstrualAnalysisModel();
    public int resultScore;
}
