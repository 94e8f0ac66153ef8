/*
 * Turns the status codes and values of an analysis model into short display strings, abnormal
 * flags and advice text for period start, period length, flow and tongjing. Each aspect has a
 * describe method that yields "--" when there is no data, and an is…Abnormal check. Advice text
 * comes from the MenstrualTipManager singleton, fetched only when the aspect is abnormal; start
 * and length share one advice method. countAbnormalItems combines the four checks, and every
 * method is static and keeps no state.
 */
package com.velnenex.calendar.mananger.analysis;

import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.mananger.MenstrualTipManager;
import com.velnenex.calendar.model.MenstrualAnalysisCalculateModel;
import com.velnenex.calendar.model.MenstrualAnalysisModel;

/**
 * 分析结果展示辅助类。
 * <p>
 * 根据 pStartStatus / pDurStatus / pFlowStatus / pTongjingStatus 等字段
 * 计算"准不准 / 正不正常 / 多不多 / 痛不痛 / 得分 / 异常项汇总"等展示文案与建议。
 */
public class AnalysisDisplayHelper {

    /** 无数据时的占位文案 */
    private static final String EMPTY_TEXT = "--";

    // ---------------- 经期开始 ----------------

    /**
     * 经期开始描述文案："准时 / 提前 N 天 / 推迟 N 天"
     */
    public static String describePeriodStart(MenstrualAnalysisCalculateModel model) {
        MenstrualAnalysisModel start = model.periodStart;
        // A zero or negative status means there is no start data. Example: status 2 with day 3
        // gives "推迟 3天", and status 3 with day 3 gives "提前 3天", because every positive status
        // other than 1, 2 and 4 is shown as early.
        if (start.pStartStatus <= 0) {
            return EMPTY_TEXT;
        }
        if (start.pStartStatus == 1 || start.pStartStatus == 4) {
            return "准时";
        }
        String type;
        if (start.pStartStatus == 2) {
            type = "推迟 ";
        } else {
            type = "提前 ";
        }
        return type + start.day + "天";
    }

    /**
     * 经期开始是否异常
     */
    public static boolean isPeriodStartAbnormal(MenstrualAnalysisCalculateModel model) {
        MenstrualAnalysisModel start = model.periodStart;
        // Only a start that is more than 6 days off counts as abnormal. Statuses 1 and 4 display
        // as on time and are never abnormal.
        if (start.pStartStatus > 0
                && start.pStartStatus != 1
                && start.pStartStatus != 4
                && start.day > 6) {
            // Example: a start 7 days off is abnormal, while one 6 days off is not.
            return true;
        }
        return false;
    }

    // ---------------- 经期天数 ----------------

    public static String describePeriodDuration(MenstrualAnalysisCalculateModel model) {
        MenstrualAnalysisModel duration = model.periodDays;
        // Status 0 hides the length; any other status shows mDuration, so 5 gives "5天".
        if (duration.pDurStatus == 0) {
            return EMPTY_TEXT;
        }
        return duration.mDuration + "天";
    }

    public static boolean isPeriodDurationAbnormal(MenstrualAnalysisCalculateModel model) {
        MenstrualAnalysisModel duration = model.periodDays;
        // A normal length is 3 to 7 days inclusive: 2 or 8 counts as abnormal, while 3 and 7 do
        // not.
        if (duration.pDurStatus != 0
                && (duration.mDuration > 7 || duration.mDuration < 3)) {
            return true;
        }
        return false;
    }

    // ---------------- 经期节律建议 ----------------

    public static String getPeriodAdvice(MenstrualAnalysisCalculateModel model) {
        String ret = "";
        MenstrualAnalysisModel start = model.periodStart;
        MenstrualAnalysisModel duration = model.periodDays;

        // Advice is fetched when either start or length is abnormal, and both signed values are
        // passed even when one of the two aspects is normal.
        if (isPeriodStartAbnormal(model)
                || isPeriodDurationAbnormal(model)) {
            // 推迟用正数，提前天数用负数
            int delayDayStart = start.pStartStatus == 2 ? start.day : -1 * start.day;
            int delayDayDuration = duration.pDurStatus == 3 ? duration.mDuration : -1 * duration.mDuration;
            ret = MenstrualTipManager.getInstance().getPeriodTip(delayDayStart, delayDayDuration);
        }
        return ret;
    }

    // ---------------- 月经量 ----------------

    public static String describeFlow(MenstrualAnalysisCalculateModel model) {
        MenstrualAnalysisModel flow = model.periodFlow;
        // Status 1 reads as low, 2 as normal, and any other non-zero status as high.
        if (flow.pFlowStatus == 0) {
            return EMPTY_TEXT;
        } else if (flow.pFlowStatus == 2) {
            return "正常";
        }
        return flow.pFlowStatus == 1 ? "偏少" : "偏多";
    }

    public static boolean isFlowAbnormal(MenstrualAnalysisCalculateModel model) {
        MenstrualAnalysisModel flow = model.periodFlow;
        // Both low and high count, so any status other than 0 and 2 is abnormal.
        if (flow.pFlowStatus != 0 && flow.pFlowStatus != 2) {
            return true;
        }
        return false;
    }

    public static String getFlowAdvice(MenstrualAnalysisCalculateModel model) {
        String ret = "";
        MenstrualAnalysisModel flow = model.periodFlow;
        if (flow.pFlowStatus == 0) {
            ret = "";
        } else if (flow.pFlowStatus == 2) {
            ret = "";
        } else {
            // The status is remapped before the tip lookup: 1 becomes 2, and every other abnormal
            // status becomes 4.
            int flowStatus = flow.pFlowStatus == 1 ? 2 : 4;
            ret = MenstrualTipManager.getInstance().getFlowTip(flowStatus);
        }
        return ret;
    }

    // ---------------- 痛经 ----------------

    public static String describeTongjing(MenstrualAnalysisCalculateModel model) {
        MenstrualAnalysisModel tongjing = model.periodTongjing;
        if (tongjing.pTongjingStatus == 0) {
            return EMPTY_TEXT;
        }
        String desc = "";
        // Statuses 1 to 3 map to none, mild and moderate; any other non-zero value reads as
        // severe.
        if (tongjing.pTongjingStatus == 1) {
            desc = "无痛";
        } else if (tongjing.pTongjingStatus == 2) {
            desc = "轻度";
        } else if (tongjing.pTongjingStatus == 3) {
            desc = "中度";
        } else {
            desc = "重度";
        }
        return desc;
    }

    public static boolean isTongjingAbnormal(MenstrualAnalysisCalculateModel model) {
        MenstrualAnalysisModel tongjing = model.periodTongjing;
        // Only none and mild are normal, so moderate, severe and any other non-zero status count
        // as abnormal.
        if (tongjing.pTongjingStatus != 0
                && tongjing.pTongjingStatus != 1
                && tongjing.pTongjingStatus != 2) {
            return true;
        }
        return false;
    }

    public static String getTongjingAdvice(MenstrualAnalysisCalculateModel model) {
        String ret = "";
        MenstrualAnalysisModel tongjing = model.periodTongjing;
        if (tongjing.pTongjingStatus == 0
                || tongjing.pTongjingStatus == 1
                || tongjing.pTongjingStatus == 2) {
            ret = "";
        } else {
            // 中度对应 4，重度对应 5
            int tongjingLevel = tongjing.pTongjingStatus == 3 ? 4 : 5;
            ret = MenstrualTipManager.getInstance().getTongjingTip(tongjingLevel);
        }
        return ret;
    }

    // ---------------- 综合评估（得分+异常项） ----------------

    public static String describeScore(MenstrualAnalysisCalculateModel model) {
        // Without a record, the score is replaced by a "not recorded" label; otherwise the number
        // is shown as decimal text.
        if (!model.isHaveMenstrual) {
            return "未记录";
        }
        return model.resultScore + "";
    }

    /**
     * 统计经期开始、经期天数、月经量、痛经四个方面中异常的项数；
     * 没有月经记录时返回 -1。
     */
    public static int countAbnormalItems(MenstrualAnalysisCalculateModel model) {
        // Returning -1 keeps "no data" apart from 0, which means records exist and all four
        // aspects are normal; otherwise the result lies between 0 and 4.
        if (!model.isHaveMenstrual) {
            return -1;
        }
        int abnormalCount = 0;
        if (isPeriodStartAbnormal(model)) abnormalCount++;
        if (isPeriodDurationAbnormal(model)) abnormalCount++;
        if (isFlowAbnormal(model)) abnormalCount++;
        if (isTongjingAbnormal(model)) abnormalCount++;
        return abnormalCount;
    }

    /**
     * 是否展示提示：不在经期模式，或处于怀孕 / 备孕模式时返回 true。
     */
    public static boolean shouldShowTips() {
        // Each call reads the modes afresh through the controller singleton, so the answer follows
        // mode changes made elsewhere.
        return !CalendarController.getInstance().getMenstrualManager().isMenstrualMode()
                || CalendarController.getInstance().getMenstrualManager().isPregnancyMode()
                || CalendarController.getInstance().getMenstrualManager().isPrepareMode();
    }
}
