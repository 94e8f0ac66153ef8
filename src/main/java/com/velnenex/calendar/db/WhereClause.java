/*
 * Collects AND-joined column conditions in insertion order for DatabaseDao, which reads the list
 * directly because both sit in the same package.
 */
package com.velnenex.calendar.db;

import java.util.ArrayList;
import java.util.List;

/**
 * AND-joined conditions for DatabaseDao.queryList: (column, value, operator) with operator one of
 * "=", "!=", ">", ">=", "<", "<=".
 */
public class WhereClause {
    /**
     * Each entry is {column, value, operator} in that index order; adding the same condition twice
     * keeps both entries.
     */
    final List<String[]> conditions = new ArrayList<String[]>();

    public WhereClause add(String column, String value, String operator) {
        conditions.add(new String[]{column, value, operator});
        return this;
    }

    public boolean isEmpty() {
        return conditions.isEmpty();
    }
}
