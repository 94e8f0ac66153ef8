package com.velnenex.calendar.activity.lifeway;

import com.velnenex.calendar.activity.HabitAnalysisRecordActivity;

/**
 * All day records with habits (life-way records), or the empty tip: the habit page's "全部记录",
 * which is HabitAnalysisRecordActivity.
 */
public class LifeWayAllRecordActivity extends HabitAnalysisRecordActivity {
}
