/*
 * Wraps an ormlite ConnectionSource: forClass gets a Dao for an entity class, queryList turns a
 * WhereClause and a QueryOrder into a QueryBuilder query, and save inserts or updates one entity.
 */
package com.velnenex.calendar.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Typed access to the ormlite tables of DatabaseHelper.
 */
public class DatabaseDao {
    private final ConnectionSource connectionSource;

    public DatabaseDao(ConnectionSource connectionSource) {
        this.connectionSource = connectionSource;
    }

    public <T> Dao<T, Object> forClass(Class<T> clazz) throws SQLException {
        return DaoManager.createDao(connectionSource, clazz);
    }

    /**
     * Rows of the table matching where (null = all), in the given order; offset / limit 0 = none.
     */
    public <T> List<T> queryList(Class<T> clazz, WhereClause where, QueryOrder order, boolean distinct,
                                 long offset, long limit) throws SQLException {
        QueryBuilder<T, Object> qb = forClass(clazz).queryBuilder();
        if (distinct) {
            qb.distinct();
        }
        // Each condition is read as {column, value, operator}, and all conditions are joined with
        // AND; a null or empty where adds no WHERE clause.
        if (where != null && !where.isEmpty()) {
            Where<T, Object> w = qb.where();
            for (int i = 0; i < where.conditions.size(); i++) {
                String[] c = where.conditions.get(i);
                if (i > 0) {
                    w.and();
                }
                String op = c[2];
                if ("=".equals(op)) {
                    w.eq(c[0], c[1]);
                } else if ("!=".equals(op)) {
                    w.ne(c[0], c[1]);
                } else if (">".equals(op)) {
                    w.gt(c[0], c[1]);
                } else if (">=".equals(op)) {
                    w.ge(c[0], c[1]);
                } else if ("<".equals(op)) {
                    w.lt(c[0], c[1]);
                } else if ("<=".equals(op)) {
                    w.le(c[0], c[1]);
                } else {
                    // Any operator other than the six listed aborts the whole query with
                    // SQLException before it runs.
                    throw new SQLException("operator " + op);
                }
            }
        }
        if (order != null) {
            for (String[] o : order.orders) {
                // The second entry is parsed with Boolean.parseBoolean, so only "true" in any
                // letter case sorts ascending; anything else, null included, sorts descending.
                // Columns are applied in the order they were added.
                qb.orderBy(o[0], Boolean.parseBoolean(o[1]));
            }
        }
        // Zero or a negative value means no OFFSET or LIMIT clause.
        if (offset > 0) {
            qb.offset(offset);
        }
        if (limit > 0) {
            qb.limit(limit);
        }
        return qb.query();
    }

    /** Inserts or updates an ormlite entity; false when it could not be stored. */
    @SuppressWarnings("unchecked")
    public <T> boolean save(T model) {
        try {
            // The Dao is looked up by the model's runtime class; a failure is printed and reported
            // as false, never thrown.
            Dao<T, Object> dao = (Dao<T, Object>) forClass(model.getClass());
            dao.createOrUpdate(model);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }
}
