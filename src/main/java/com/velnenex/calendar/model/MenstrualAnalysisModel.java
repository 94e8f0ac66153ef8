/*
 * Public-field holder for the status codes of one analysed cycle item.
 */
package com.velnenex.calendar.model;

/**
 * One analysed item of a cycle (start, duration, flow or pain) with its status code.
 */
public class MenstrualAnalysisModel {
    public int pStartStatus;    // 0 none, 1 on time, 2 late, 3 early
    public int day;             // days late / early
    public int pDurStatus;      // 0 none, 1 normal, 2 short, 3 long
    public int mDuration;       // period days
    public int pFlowStatus;     // 0 none, 1 little, 2 normal, 3 much
    public int pTongjingStatus; // 0 none, 1 no pain, 2 light, 3 medium, 4 heavy
}
