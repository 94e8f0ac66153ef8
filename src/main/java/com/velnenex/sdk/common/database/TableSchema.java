/*
 * Maps plain bean classes onto SQLite tables by reflection. fields() decides which fields become
 * columns and sqlType() gives each one its SQLite type. The same field list drives schema creation
 * in ensure(), writing in toValues() and reading in fromCursor(), so a field is stored and read
 * back under one column name. The _id column is always declared by ensure() and never comes from a
 * bean field.
 */
package com.velnenex.sdk.common.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A bean class as a table: one column per instance field of a simple type, plus the row id
 * column _id. The table is named after the class.
 */
final class TableSchema {
    static final String ID = "_id";

    private TableSchema() {
    }

    static String tableName(Class<?> cls) {
        return cls.getSimpleName();
    }

    static List<Field> fields(Class<?> cls) {
        List<Field> list = new ArrayList<>();
        // Walks up the superclass chain so inherited fields become columns too; the loop stops
        // before Object.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Skips statics, transients, compiler-made fields and fields with no SQLite type
                // (a List, a char, a byte). It also skips any field named _id, since ensure()
                // declares that column itself.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || sqlType(f.getType()) == null || ID.equals(f.getName())) {
                    continue;
                }
                // Opens private fields so toValues() and fromCursor() can read and write them
                // later.
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    /**
     * Returns null for every unsupported type, which is how fields() knows which fields to drop.
     * Booleans are stored as INTEGER 0/1.
     */
    static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class || t == short.class || t == Short.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class) {
            return "TEXT";
        }
        return null;
    }

    static Map<String, String> columns(Class<?> cls) {
        // LinkedHashMap keeps the field order, so CREATE TABLE lists the columns in the order
        // fields() found them. A name repeated in a superclass keeps its first position and takes
        // the later type.
        Map<String, String> cols = new LinkedHashMap<>();
        for (Field f : fields(cls)) {
            cols.put(f.getName(), sqlType(f.getType()));
        }
        return cols;
    }

    /** Creates the table when missing and adds the columns it lacks. */
    static void ensure(SQLiteDatabase db, String table, Map<String, String> columns) {
        // For a class Note with String title and int count, this builds CREATE TABLE IF NOT EXISTS
        // "Note" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "title" TEXT, "count" INTEGER). On an
        // existing table it does nothing, so older tables get new columns only from the ALTER loop
        // below.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table))
                .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, String> c : columns.entrySet()) {
            sql.append(", ").append(quote(c.getKey())).append(' ').append(c.getValue());
        }
        db.execSQL(sql.append(')').toString());
        Set<String> existing = new HashSet<>();
        // table_info returns one row per existing column, with its name in the name column.
        // Collecting these tells the ALTER loop what to add.
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
        try {
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        // Only missing columns are added. Columns whose type changed, or whose field is gone, stay
        // as they are.
        for (Map.Entry<String, String> c : columns.entrySet()) {
            if (!existing.contains(c.getKey())) {
                db.execSQL("ALTER TABLE " + quote(table) + " ADD COLUMN " + quote(c.getKey()) + " " + c.getValue());
            }
        }
    }

    /** Identifiers only (names of classes and fields), never values. */
    static String quote(String name) {
        // Strips double quotes rather than escaping them, then wraps the name in quotes so names
        // that are SQL keywords still work.
        return "\"" + name.replace("\"", "") + "\"";
    }

    /**
     * Builds a row from the bean's columns. _id never appears, since fields() excludes it.
     */
    static ContentValues toValues(Object bean) {
        ContentValues v = new ContentValues();
        try {
            for (Field f : fields(bean.getClass())) {
                Object o = f.get(bean);
                String n = f.getName();
                // A null wrapper or String is written as SQL NULL, so on update it clears the
                // column.
                if (o == null) {
                    v.putNull(n);
                } else if (o instanceof Boolean) {
                    v.put(n, ((Boolean) o) ? 1 : 0);
                } else if (o instanceof Integer || o instanceof Short) {
                    v.put(n, ((Number) o).intValue());
                } else if (o instanceof Long) {
                    v.put(n, (Long) o);
                } else if (o instanceof Float || o instanceof Double) {
                    // Float is widened to double, so 0.1f is stored as 0.10000000149011612.
                    v.put(n, ((Number) o).doubleValue());
                } else {
                    v.put(n, o.toString());
                }
            }
        } catch (IllegalAccessException e) {
            // The checked exception is rethrown unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
        return v;
    }

    /**
     * Needs a no-argument constructor of any visibility. If it is missing, or any reflection step
     * fails, the call ends in an IllegalStateException that names the class.
     */
    static <T> T fromCursor(Class<T> cls, Cursor c) {
        try {
            java.lang.reflect.Constructor<T> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            T bean = ctor.newInstance();
            for (Field f : fields(cls)) {
                int i = c.getColumnIndex(f.getName());
                // A column missing from the cursor, or holding NULL, leaves the field at its
                // constructor value, so a query that selects only some columns still yields a
                // bean.
                if (i < 0 || c.isNull(i)) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == int.class || t == Integer.class) {
                    f.set(bean, c.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(bean, c.getLong(i));
                } else if (t == short.class || t == Short.class) {
                    f.set(bean, c.getShort(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    // Any non-zero integer reads as true, which matches the 1/0 that toValues
                    // writes.
                    f.set(bean, c.getInt(i) != 0);
                } else if (t == float.class || t == Float.class) {
                    f.set(bean, c.getFloat(i));
                } else if (t == double.class || t == Double.class) {
                    f.set(bean, c.getDouble(i));
                } else {
                    // Only String reaches this branch, as fields() admits no other type.
                    f.set(bean, c.getString(i));
                }
            }
            return bean;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + cls.getName(), e);
        }
    }
}
