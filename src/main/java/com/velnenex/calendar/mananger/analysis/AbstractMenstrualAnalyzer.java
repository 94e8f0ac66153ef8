/*
 * Turns a cycle manager's menstrual records into analysis models, deciding for each record whether
 * it is analysed normally, analysed as not computable, or left out. buildAnalysisList walks the
 * records in time order, derives each cycle's last day from the next record's start, and tests
 * that span against the pregnancies. buildLatestAnalysis runs a shorter version of the same test
 * for one record only. Both read the current date and records through the CalendarController
 * singleton. Both hand the final model to the subclass's createAnalysisModel, which receives a
 * null manager and null records when there is nothing to analyse.
 */
package com.velnenex.calendar.mananger.analysis;

import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.mananger.CycleManager;
import com.velnenex.calendar.model.MenstrualAnalysisCalculateModel;
import com.velnenex.calendar.model.MenstrualModel;
import com.velnenex.calendar.model.PregnancyModel;
import com.velnenex.calendar.util.CalendarDateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * 月经分析器抽象基类。
 * <p>
 * 负责遍历月经记录、结合怀孕期间判断每条记录是否参与分析，
 * 具体的分析 model 由子类通过 {@link #createAnalysisModel} 构造。
 */
public abstract class AbstractMenstrualAnalyzer {

    /** 近 60 天内是否没有任何月经记录。 */
    public boolean hasNoRecentRecords() {
        // Stays false when the current date is missing or not after the epoch, so an unknown date
        // never counts as a stale history.
        boolean noRecords = false;
        Calendar today = CalendarController.getInstance().getDateManager().getCurrentDate();
        if (today != null && today.getTimeInMillis() > 0) {
            Calendar from = (Calendar) today.clone();
            // Cloned first, so moving the window start back 60 days leaves the shared current date
            // untouched.
            from.add(Calendar.DAY_OF_YEAR, -60);
            noRecords = CalendarController.getInstance().getMenstrualManager()
                    .getMenstrualsBetween(from, today).size() == 0;
        }
        return noRecords;
    }

    /**
     * 获取当前日期所对应的月经记录。
     *
     * @return 月经记录，日期无效时返回 null
     */
    private MenstrualModel getLatestMenstrual() {
        // Uses the same guard as hasNoRecentRecords: an unset or non-positive date yields no
        // record, and the 60-day rule in buildAnalysisList then matches nothing.
        Calendar today = CalendarController.getInstance().getDateManager().getCurrentDate();
        if (today == null || today.getTimeInMillis() <= 0) {
            return null;
        }
        return CalendarController.getInstance().getMenstrualManager().getMenstrualAt(today);
    }

    /**
     * 构造分析 model 列表：
     *  - 按时间从前到后遍历月经记录，结合怀孕期间判断每条记录是否参与分析；
     *  - 没有可分析的记录时，返回一条 isHaveMenstrual=false 的数据。
     *
     * @param cycleManager 月经记录管理器
     * @param pregnancies  怀孕信息列表
     * @return 分析结果列表
     */
    public List<MenstrualAnalysisCalculateModel> buildAnalysisList(CycleManager cycleManager,
            ArrayList<PregnancyModel> pregnancies) {
        // Copied so that the reversal below does not reorder the manager's own list.
        List<MenstrualModel> menstrualList = new ArrayList<>(cycleManager.getMenstrualList());
        List<MenstrualAnalysisCalculateModel> ret = new ArrayList<>();
        // With no records at all, the subclass is called with a null manager and null records, and
        // the result is flagged as having no menstruation.
        if (menstrualList.isEmpty()) {
            MenstrualAnalysisCalculateModel empty = createAnalysisModel(null, null, null, false, false);
            empty.isHaveMenstrual = false;
            ret.add(empty);
            return ret;
        }

        if (pregnancies != null && !pregnancies.isEmpty()) {
            // Sorts the caller's list in place. The pregnancy loop below stops at the first
            // pregnancy that matches, so this order decides which rule wins when several
            // pregnancies qualify.
            Collections.sort(pregnancies);
        }
        // After reversal, index i-1 is the earlier neighbour and i+1 the later one, which the
        // previous and next lookups below rely on.
        Collections.reverse(menstrualList);

        int valueCount = menstrualList.size();
        int pregnancySize = pregnancies == null ? 0 : pregnancies.size();
        // Both values depend only on the current date, not on the record being visited, so they
        // are computed once before the loop.
        boolean isNoDataFor60Days = hasNoRecentRecords();
        MenstrualModel latestMenstrual = getLatestMenstrual();

        for (int i = 0; i < valueCount; i++) {
            MenstrualModel current = menstrualList.get(i);
            Calendar lastStart = null, nextStart = null, lastDay;
            Calendar currStart = (Calendar) current.getStartCalendar().clone();
            Calendar currEnd = (Calendar) current.getEndCalendar().clone();
            // Breaking rather than skipping drops this record and every record after it in the
            // walk.
            if (CalendarDateUtil.isAfterToday(currStart)) {
                // 开始日期晚于今天，之后的记录都不统计
                break;
            }

            MenstrualModel lastModel = null;
            // The first record in the walk has no predecessor, so lastStart stays null and the
            // pregnancy rules take their no-previous-record branch.
            if (i > 0) {
                lastModel = menstrualList.get(i - 1);
                lastStart = (Calendar) lastModel.getStartCalendar().clone();
            }

            MenstrualModel nextModel = null;
            if (i < valueCount - 1) {
                nextModel = menstrualList.get(i + 1);
                // The cycle's last day is the day before the next start, capped at the present.
                // With a next start on the 20th, the last day is the 19th, unless the 19th is
                // after today.
                nextStart = (Calendar) nextModel.getStartCalendar().clone();
                lastDay = (Calendar) nextStart.clone();
                lastDay.add(Calendar.DAY_OF_MONTH, -1);
                if (CalendarDateUtil.isAfterToday(lastDay)) {
                    lastDay = Calendar.getInstance();
                }
            } else {
                // The final record's cycle is treated as running up to the present moment.
                lastDay = Calendar.getInstance();
            }

            MenstrualAnalysisCalculateModel model = null;
            // -1 means computable, 0 means it overlaps a pregnancy, 1 means a pregnancy begins
            // inside this cycle, and 2 means a pregnancy ends before this start but no earlier
            // than the previous start.
            int isShowHidden = -1;
            // Each pregnancy is tested against rule 0, then rule 1, then rule 2. The first rule
            // any pregnancy meets ends the search, so later pregnancies are not consulted after a
            // match.
            if (pregnancySize != 0) {// 怀孕模式
                for (int j = 0; j < pregnancySize; j++) {
                    PregnancyModel pre = pregnancies.get(j);
                    Calendar preStart = (Calendar) pre.getCalendarStart().clone();
                    Calendar preEnd = (Calendar) pre.getCalendarEnd().clone();
                    // Rule 0 catches a cycle whose start or last day falls inside the pregnancy
                    // span.
                    if (CalendarDateUtil.isBetween(preStart, preEnd, currStart)
                            || CalendarDateUtil.isBetween(preStart, preEnd, lastDay)) {
                        // 此月经在怀孕期间，则不计算
                        isShowHidden = 0;
                        break;
                    }
                    // Rule 0 also catches a pregnancy that spans the whole cycle, starting on or
                    // before its start and ending on or after its last day.
                    if (CalendarDateUtil.compareDays(preStart, currStart) <= 0
                            && CalendarDateUtil.compareDays(preEnd, lastDay) >= 0) {
                        // 怀孕期间在此月经期间，则不计算
                        isShowHidden = 0;
                        break;
                    }
                    // Rule 1 matches a pregnancy that starts on or after the cycle start and
                    // before its last day; the test is the same with or without a next record.
                    // Example: take a cycle from the 1st with a last day of the 28th, and a
                    // pregnancy from the 10th to the 20th. Neither cycle end falls in the
                    // pregnancy, so rule 0 does not apply, but this rule does.
                    if (nextModel != null) {
                        // 如果此月经后，怀孕期间在下次月经前的第1个怀孕期间之前，则不计算
                        if (CalendarDateUtil.compareDays(preStart, lastDay) < 0
                                && CalendarDateUtil.compareDays(preStart, currStart) >= 0) {
                            isShowHidden = 1;
                            break;
                        }
                    } else {
                        if (CalendarDateUtil.compareDays(preStart, lastDay) < 0
                                && CalendarDateUtil.compareDays(preStart, currStart) >= 0) {
                            isShowHidden = 1;
                            break;
                        }
                    }
                    // Rule 2 matches a pregnancy that ended before this start and on or after the
                    // previous start. With no previous record, any pregnancy that ended before
                    // this start qualifies.
                    if (lastModel != null) {
                        // 如果此月经前的第1次怀孕期间，在上次月经之后、此月经之前结束，则显示不能计算
                        if (CalendarDateUtil.compareDays(currStart, preEnd) > 0
                                && CalendarDateUtil.compareDays(lastStart, preEnd) <= 0) {
                            isShowHidden = 2;
                            break;
                        }
                    } else {
                        if (CalendarDateUtil.compareDays(currStart, preEnd) > 0) {
                            isShowHidden = 2;
                            break;
                        }
                    }

                }
                // Only codes 2 and -1 produce a model, with calendarStatus true for 2 and false
                // for -1. Codes 0 and 1 add nothing for this record.
                if (isShowHidden == 2) {
                    // 此次月经不可计算
                    model = createAnalysisModel(cycleManager, current, lastModel, true, false);
                    // The span fields are assigned after the factory call, overwriting whatever
                    // the subclass set there.
                    model.periodStartCalendar = currStart;
                    model.periodEndCalendar = currEnd;
                    model.periodLastCalendar = lastDay;
                    ret.add(model);
                } else if (isShowHidden == -1) {
                    // 此次月经是可以计算的
                    model = createAnalysisModel(cycleManager, current, lastModel, false, false);
                    model.periodStartCalendar = currStart;
                    model.periodEndCalendar = currEnd;
                    model.periodLastCalendar = lastDay;
                    ret.add(model);
                } else {
                    // 与怀孕期间重叠，或怀孕在下次月经前开始，不计算
                }
            } else {// 不是怀孕模式
                // Only the record found at the current date is passed as not computable, and only
                // when the last 60 days hold no records. Every other record is computable.
                if (isNoDataFor60Days
                        && latestMenstrual != null
                        && latestMenstrual.equals(current)) {// 前60天无数据时，最近的一条按不可计算分析
                    model = createAnalysisModel(cycleManager, current, lastModel, true, false);
                    model.periodStartCalendar = currStart;
                    model.periodEndCalendar = currEnd;
                    model.periodLastCalendar = lastDay;
                    ret.add(model);
                } else {
                    model = createAnalysisModel(cycleManager, current, lastModel, false, false);
                    model.periodStartCalendar = currStart;
                    model.periodEndCalendar = currEnd;
                    model.periodLastCalendar = lastDay;
                    ret.add(model);
                }
            }

        }
        // 没有任何可分析的记录时，创建一条空的数据
        if (ret.isEmpty()) {
            MenstrualAnalysisCalculateModel empty = createAnalysisModel(null, null, null, false, false);
            empty.isHaveMenstrual = false;
            ret.add(empty);
        }
        return ret;
    }

    public MenstrualAnalysisCalculateModel buildLatestAnalysis(CycleManager cycleManager,
            ArrayList<PregnancyModel> pregnancyList) {

        // Read straight from the manager, without copying or reversing. Index 0 is taken as the
        // current record and index 1 as its predecessor: the element buildAnalysisList visits
        // last, and the one before it.
        List<MenstrualModel> menstrualList = cycleManager.getMenstrualList();
        MenstrualAnalysisCalculateModel model;

        if (menstrualList == null || menstrualList.isEmpty()) {
            model = createAnalysisModel(null, null, null, false, false);
            model.isHaveMenstrual = false;
            return model;
        }

        // Sorted in place, as in buildAnalysisList, so the first matching pregnancy decides.
        if (pregnancyList != null && !pregnancyList.isEmpty()) {
            Collections.sort(pregnancyList); // 怀孕列表排序
        }

        int valueCount = menstrualList.size();
        int pregnancySize = pregnancyList == null ? 0 : pregnancyList.size();

        Calendar lastStart = null;
        Calendar lastDay = null;

        MenstrualModel current = menstrualList.get(0);
        MenstrualModel lastModel = null; // 当前月经的前一次月经
        if (valueCount > 1) {
            lastModel = menstrualList.get(1);
            lastStart = (Calendar) lastModel.getStartCalendar().clone();
        }

        Calendar currStart = (Calendar) current.getStartCalendar().clone();
        Calendar currEnd = (Calendar) current.getEndCalendar().clone();
        // The latest cycle always ends now; there is no next record to end it earlier.
        lastDay = Calendar.getInstance();

        boolean inPregnancy = false;
        boolean isShowHidden = false;
        if (pregnancySize != 0) {// 怀孕模式
            for (int j = 0; j < pregnancySize; j++) {
                PregnancyModel pre = pregnancyList.get(j);
                Calendar preStart = (Calendar) pre.getCalendarStart().clone();
                Calendar preEnd = (Calendar) pre.getCalendarEnd().clone();

                // Unlike buildAnalysisList, this checks the period's own end date rather than the
                // cycle's last day.
                if (CalendarDateUtil.isBetween(preStart, preEnd, currStart)
                        || CalendarDateUtil.isBetween(preStart, preEnd, currEnd)) {
                    // 此月经在怀孕期间
                    inPregnancy = true;
                    break;
                }
                // Flags a pregnancy that ends after this start and began before the previous
                // start. Because any match breaks the loop, inPregnancy and isShowHidden are never
                // both true.
                if (lastModel != null) {
                    // 如果此月经前的第1次怀孕期间，在此月经之后，且在上次月经之前，则显示不能计算
                    if (CalendarDateUtil.compareDays(preEnd, currStart) > 0
                            && CalendarDateUtil.compareDays(preStart, lastStart) < 0) {
                        isShowHidden = true;
                        break;
                    }
                }
            }

            // A pregnancy-mode result always carries the period and cycle spans, even when neither
            // flag was set.
            if (inPregnancy) {
                model = createAnalysisModel(cycleManager, current, lastModel, isShowHidden, true);
            } else {
                model = createAnalysisModel(cycleManager, current, lastModel, isShowHidden, false);
            }

            model.periodStartCalendar = currStart;
            model.periodEndCalendar = currEnd;
            model.periodLastCalendar = lastDay;
            return model;
        }

        // 不是怀孕模式
        model = createAnalysisModel(cycleManager, current, lastModel, false, false);

        // Outside pregnancy mode the span fields are not assigned here, so they hold whatever
        // createAnalysisModel set.
        return model;
    }

    /**
     * 子类工厂方法：构造分析 model。
     *
     * @param manager                 月经记录管理器，无记录时为 null
     * @param current                 要分析的当前月经
     * @param last                    当前月经的前一次月经
     * @param calendarStatus          此次月经是否按不可计算处理
     * @param isPregnancyShowAnalysis 当前月经是否落在怀孕期间内
     * @return MenstrualAnalysisCalculateModel
     */
    protected abstract MenstrualAnalysisCalculateModel createAnalysisModel(CycleManager manager,
            MenstrualModel current, MenstrualModel last, boolean calendarStatus,
            boolean isPregnancyShowAnalysis);
}
