/*
 * Public-field symptom count row. flag says which symptom family mType belongs to.
 */
package com.velnenex.calendar.model;

/**
 * A symptom with how often it was recorded. flag: 0 symptom, 1 dysmenorrhea, 4 baby symptom.
 */
public class SymptomAnalysisModel {
    public int flag;
    /**
     * mType is the symptom id within its family, and mCount is how many times it was recorded.
     */
    public int mType;
    public int mCount;
    public String name;

    public SymptomAnalysisModel() {
    }

    public SymptomAnalysisModel(int flag, int mType, int mCount, String name) {
        this.flag = flag;
        this.mType = mType;
        this.mCount = mCount;
        this.name = name;
    }
}
