/*
 * Contract for storing beans as table rows. Selections use SQL where-clause syntax, with each ?
 * filled in order from selectionArgs.
 */
package com.velnenex.sdk.common.database;

import java.util.List;

/**
 * Stores beans: each bean class is a table (see the provider), each bean a row.
 */
public interface BaseDAO {
    /** Inserts the bean as a new row; returns its row id, or -1. */
    long insert(Object bean);

    /** Same as insert. */
    long save(Object bean);

    /** Updates the rows matching the selection with the bean's values. */
    int update(Object bean, String selection, String... selectionArgs);

    <T> List<T> query(Class<T> cls, String selection, String[] selectionArgs, String orderBy);

    <T> List<T> queryAll(Class<T> cls);

    /** The first matching row, or null. */
    <T> T queryOne(Class<T> cls, String selection, String... selectionArgs);

    /**
     * Deletes the matching rows of the class's table and returns how many were removed; in
     * BaseDAOImpl, a null selection reaches SQLite and removes every row.
     */
    int delete(Class<?> cls, String selection, String... selectionArgs);
}
