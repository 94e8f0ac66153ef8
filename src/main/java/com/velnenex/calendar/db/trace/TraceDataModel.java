package com.velnenex.calendar.db.trace;

import com.velnenex.calendar.model.MenstrualModel;

/**
 * 埋点描述
 */
public class TraceDataModel extends MenstrualModel {
}
