/*
 * Carries one chart's points as a public, mutable list that starts empty and is filled by its
 * users.
 */
package com.velnenex.calendar.view;

import com.velnenex.calendar.model.ChartModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of one chart (e.g. the pregnancy chance per day of the love analysis).
 */
public class ChartViewTypeModel {
    public List<ChartModel> mChartDatas = new ArrayList<ChartModel>();
}
