/*
 * Builds the advice strings of the menstrual analysis from how far a period's start and length
 * deviated, from the flow level and from the pain level. Codes with no advice give an empty
 * string.
 */
package com.velnenex.calendar.mananger;

/**
 * Advice texts of the menstrual analysis.
 */
public class MenstrualTipManager {
    /**
     * One shared instance; the class keeps no state.
     */
    private static final MenstrualTipManager INSTANCE = new MenstrualTipManager();

    public static MenstrualTipManager getInstance() {
        return INSTANCE;
    }

    /**
     * Advice for a period that came late (delayStart > 0) or early (< 0) and lasted long
     * (delayDuration > 0) or short (< 0) days.
     */
    public String getPeriodTip(int delayStart, int delayDuration) {
        StringBuilder sb = new StringBuilder();
        // More than 6 means 7 or more days either way; for example, delayStart -8 picks the early
        // wording.
        if (Math.abs(delayStart) > 6) {
            sb.append(delayStart > 0 ? "月经推迟超过7天，" : "月经提前超过7天，")
                    .append("可能与压力、作息或体重变化有关，注意放松心情、规律作息。");
        }
        if (delayDuration > 7) {
            sb.append("经期超过7天，建议留意出血量，持续出现请及时就医。");
        } else if (delayDuration < 0 && -delayDuration < 3) {
            sb.append("经期少于3天，注意营养均衡，如持续出现请咨询医生。");
        }
        // The closing check-up advice is added only when the start deviation and a length advice
        // both apply.
        if (sb.length() > 0 && Math.abs(delayStart) > 6 && (delayDuration > 7 || (delayDuration < 0 && -delayDuration < 3))) {
            sb.append("连续几个周期异常时，建议到医院检查。");
        }
        return sb.toString();
    }

    /** 2 = little flow, 4 = heavy flow. */
    public String getFlowTip(int flowStatus) {
        if (flowStatus == 2) {
            return "经量偏少，注意补充营养、避免过度节食，多休息。";
        } else if (flowStatus == 4) {
            return "经量偏多，注意补铁、避免剧烈运动，持续偏多请就医。";
        }
        return "";
    }

    /** 4 = medium pain, 5 = heavy pain. */
    public String getTongjingTip(int level) {
        if (level == 4) {
            return "中度痛经，经期注意保暖，可以热敷小腹，少吃生冷食物。";
        } else if (level == 5) {
            return "重度痛经，建议及时就医，查明原因。";
        }
        return "";
    }
}
