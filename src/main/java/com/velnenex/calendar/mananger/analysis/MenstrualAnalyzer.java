/*
 * Fills one MenstrualAnalysisCalculateModel per period from the cycle manager, the current and
 * previous MenstrualModel, and the day records from the record manager. Start status, length
 * status, flow status and pain status are each set only when their inputs exist, so unset parts
 * keep the model's defaults. The score then drops 20 points for each item that
 * AnalysisDisplayHelper counts as abnormal.
 */
package com.velnenex.calendar.mananger.analysis;

import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.mananger.CycleManager;
import com.velnenex.calendar.model.CalendarRecordModel;
import com.velnenex.calendar.model.MenstrualAnalysisCalculateModel;
import com.velnenex.calendar.model.MenstrualModel;
import com.velnenex.calendar.util.CalendarDateUtil;

import java.util.Calendar;
import java.util.List;

/**
 * The app's menstrual analysis: start (on time / late / early against the usual cycle), length,
 * flow and pain of each period from the day records, and a score.
 */
public class MenstrualAnalyzer extends AbstractMenstrualAnalyzer {

    @Override
    protected MenstrualAnalysisCalculateModel createAnalysisModel(CycleManager manager, MenstrualModel current,
                                                                  MenstrualModel last, boolean calendarStatus,
                                                                  boolean isPregnancyShowAnalysis) {
        MenstrualAnalysisCalculateModel model = new MenstrualAnalysisCalculateModel();
        // With no manager or no current period, only isHaveMenstrual is set to false and every
        // other field keeps its default.
        if (manager == null || current == null) {
            model.isHaveMenstrual = false;
            return model;
        }
        // When calendarStatus is true the model is marked not calculable and the start comparison
        // below is skipped.
        model.isCalculable = !calendarStatus;
        Calendar start = current.getStartCalendar();
        Calendar end = current.getEndCalendar();

        // Start: the cycle since the previous period against the usual cycle length.
        if (last != null && !calendarStatus) {
            // The previous start to this start, minus the usual cycle length, e.g. a gap of 30
            // days against a 28-day cycle gives diff 2, stored as day 2 with status 2 (late); a
            // 26-day gap gives day 2 with status 3 (early).
            int diff = CalendarDateUtil.daysBetween(last.getStartCalendar(), start) - manager.getCycleLength();
            model.periodStart.day = Math.abs(diff);
            model.periodStart.pStartStatus = diff == 0 ? 1 : diff > 0 ? 2 : 3;
        }

        // Length: 3 to 7 days is normal.
        if (end != null) {
            // The +1 counts both the start and end day, so a start on the 1st and an end on the
            // 5th gives 5 days and status 1.
            int days = CalendarDateUtil.daysBetween(start, end) + 1;
            model.periodDays.mDuration = days;
            model.periodDays.pDurStatus = days < 3 ? 2 : days > 7 ? 3 : 1;
        }

        // Flow (volume 0 little .. 4 much, 2 normal) and pain (0 none .. 3 heavy) of the days.
        Calendar lastDay = end != null ? end : start;
        int volumeSum = 0;
        int volumeDays = 0;
        int pain = -1;
        // Records from the period start onward; the loop stops at the first record dated after the
        // last period day, so later records are never read.
        List<CalendarRecordModel> records = CalendarController.getInstance().getRecordManager().getRecordsSince(start);
        for (CalendarRecordModel r : records) {
            if (CalendarDateUtil.compareDays(r.getmCalendar(), lastDay) > 0) {
                break;
            }
            // A volume of -1 means nothing was recorded and is left out of the average.
            if (r.getmMenstrual() >= 0) {
                volumeSum += r.getmMenstrual();
                volumeDays++;
            }
            if (r.getmDysmenorrhea() != null) {
                pain = Math.max(pain, r.getmDysmenorrhea().getMenalgia());
            }
        }
        if (volumeDays > 0) {
            // Float division keeps fractions, e.g. volumes 2, 3, 3 average 2.67, which is above
            // 2.5 and gives status 3.
            float avg = volumeSum / (float) volumeDays;
            model.periodFlow.pFlowStatus = avg < 1.5f ? 1 : avg > 2.5f ? 3 : 2;
        }
        if (pain >= 0) {
            // The heaviest pain of the period, 0 to 3, becomes status 1 to 4; Math.min caps any
            // larger value at 4.
            model.periodTongjing.pTongjingStatus = Math.min(pain, 3) + 1;
        }

        int abnormal = AnalysisDisplayHelper.countAbnormalItems(model);
        // Each abnormal item costs 20 points, e.g. two abnormal items give 60; a negative count is
        // treated as zero.
        model.resultScore = 100 - 20 * Math.max(abnormal, 0);
        return model;
    }
}
