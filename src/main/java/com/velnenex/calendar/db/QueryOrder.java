/*
 * Collects (column, ascending) pairs in insertion order; addOrder returns this so calls can chain,
 * and DatabaseDao reads the list directly.
 */
package com.velnenex.calendar.db;

import java.util.ArrayList;
import java.util.List;

/**
 * ORDER BY columns for DatabaseDao.queryList: (column, "true" for ascending).
 */
public class QueryOrder {
    final List<String[]> orders = new ArrayList<String[]>();

    public QueryOrder addOrder(String column, String ascending) {
        orders.add(new String[]{column, ascending});
        return this;
    }
}
