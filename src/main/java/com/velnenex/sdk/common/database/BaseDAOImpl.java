package com.velnenex.sdk.common.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * BaseDAO through the content provider whose authority is the given name.
 */
public class BaseDAOImpl implements BaseDAO {
    private final ContentResolver resolver;
    private final String authority;
    /**
     * The classes whose table this instance has already ensured; the set is synchronized so calls
     * from several threads can add to it.
     */
    private final Set<Class<?>> ensured = Collections.synchronizedSet(new HashSet<Class<?>>());

    public BaseDAOImpl(Context context, String name) {
        this.resolver = context.getContentResolver();
        this.authority = name;
    }

    private Uri uri(Class<?> cls) {
        // The class is recorded only after the call returns, so an ensure call that throws is
        // tried again on the next use.
        if (!ensured.contains(cls)) {
            Bundle cols = new Bundle();
            for (Map.Entry<String, String> e : TableSchema.columns(cls).entrySet()) {
                cols.putString(e.getKey(), e.getValue());
            }
            resolver.call(Uri.parse("content://" + authority), BaseContentProvider.METHOD_ENSURE_TABLE,
                    TableSchema.tableName(cls), cols);
            ensured.add(cls);
        }
        return Uri.parse("content://" + authority + "/" + TableSchema.tableName(cls));
    }

    @Override
    public long insert(Object bean) {
        ContentValues values = TableSchema.toValues(bean);
        // row is null when the provider's insert failed.
        Uri row = resolver.insert(uri(bean.getClass()), values);
        if (row == null) {
            return -1;
        }
        try {
            // The row id is the last URI segment, as the provider appends it; anything that does
            // not parse gives -1.
            return Long.parseLong(row.getLastPathSegment());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public long save(Object bean) {
        return insert(bean);
    }

    @Override
    public int update(Object bean, String selection, String... selectionArgs) {
        return resolver.update(uri(bean.getClass()), TableSchema.toValues(bean), selection, selectionArgs);
    }

    @Override
    public <T> List<T> query(Class<T> cls, String selection, String[] selectionArgs, String orderBy) {
        List<T> list = new ArrayList<>();
        // A null projection returns all columns.
        Cursor c = resolver.query(uri(cls), null, selection, selectionArgs, orderBy);
        // A null cursor gives an empty list rather than an error.
        if (c == null) {
            return list;
        }
        try {
            while (c.moveToNext()) {
                list.add(TableSchema.fromCursor(cls, c));
            }
        } finally {
            // The finally block closes the cursor even when a row fails to convert.
            c.close();
        }
        return list;
    }

    @Override
    public <T> List<T> queryAll(Class<T> cls) {
        return query(cls, null, null, null);
    }

    @Override
    public <T> T queryOne(Class<T> cls, String selection, String... selectionArgs) {
        // The order-by text carries LIMIT 1 into the provider's query, so only the row with the
        // lowest TableSchema.ID value is read. For example, if rows with ids 3 and 8 both match,
        // the row with id 3 is returned.
        List<T> list = query(cls, selection, selectionArgs, TableSchema.ID + " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public int delete(Class<?> cls, String selection, String... selectionArgs) {
        return resolver.delete(uri(cls), selection, selectionArgs);
    }
}
