/*
 * Replacement for LitePal 1.x (org.litepal.crud.DataSupport), which is not served: the base
 * class of the app's table models, with the LitePal calls the app makes (save, updateAll,
 * setToDefault, saveAll, count, findAll, findLast, where(...).find/findFirst, deleteAll). Rows live
 * in SQLite (android.database.sqlite), one table per model class named after it, one column per
 * field (see ModelTable); every value goes into SQL as a parameter.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;

/**
 * A model object: its fields are the columns of its class's table.
 */
public class DataSupport {

    /** Row id once saved or loaded; 0 before. */
    private long baseObjId;

    /** Fields that updateAll writes even at their default value. */
    private final List<String> fieldsToSetToDefault = new java.util.ArrayList<>();

    protected long getBaseObjId() {
        return baseObjId;
    }

    void setBaseObjId(long baseObjId) {
        this.baseObjId = baseObjId;
    }

    /** True once this object has a row. */
    public boolean isSaved() {
        return baseObjId > 0;
    }

    /**
     * Inserts this object as a new row, or, when it already has a row, writes all fields to it.
     * Returns false when the database refused the row.
     */
    public synchronized boolean save() {
        try {
            ModelTable table = ModelTable.of(getClass());
            SQLiteDatabase db = table.db();
            ContentValues values = new ContentValues();
            for (Field f : table.fields) {
                ModelTable.put(values, f, f.get(this));
            }
            if (isSaved()) {
                db.update(ModelTable.quote(table.name), values, ModelTable.ID + " = ?",
                        new String[]{String.valueOf(baseObjId)});
                return true;
            }
            long id = db.insert(ModelTable.quote(table.name), null, values);
            if (id == -1) {
                return false;
            }
            baseObjId = id;
            table.setId(this, id);
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (RuntimeException e) {
            android.util.Log.e("DataSupport", "save failed", e);
            return false;
        }
    }

    /** Makes updateAll write the named field although it holds its default value. */
    public void setToDefault(String fieldName) {
        fieldsToSetToDefault.add(fieldName);
    }

    /**
     * Writes this object's fields into every row matching the conditions ("col = ?", values...;
     * none: all rows) and returns how many rows changed. As in LitePal, only fields whose value
     * differs from a new object's (not null, not 0/false/default) are written, and those given to
     * setToDefault.
     */
    public synchronized int updateAll(String... conditions) {
        ModelTable table = ModelTable.of(getClass());
        Object empty = table.newInstance();
        ContentValues values = new ContentValues();
        try {
            for (Field f : table.fields) {
                Object value = f.get(this);
                if (value != null && !value.equals(f.get(empty))
                        || fieldsToSetToDefault.contains(f.getName())) {
                    ModelTable.put(values, f, value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (values.size() == 0) {
            return 0;
        }
        return table.db().update(ModelTable.quote(table.name), values,
                ModelTable.clause(conditions), ModelTable.args(conditions));
    }

    /** Saves every object of the collection, in one transaction. */
    public static synchronized <T extends DataSupport> void saveAll(Collection<T> collection) {
        if (collection == null || collection.isEmpty()) {
            return;
        }
        SQLiteDatabase db = ModelTable.of(collection.iterator().next().getClass()).db();
        db.beginTransaction();
        try {
            for (T model : collection) {
                if (!model.save()) {
                    throw new IllegalStateException("could not save " + model.getClass().getSimpleName());
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Number of rows of the model's table. */
    public static synchronized int count(Class<?> modelClass) {
        ModelTable table = ModelTable.of(modelClass);
        Cursor c = table.db().rawQuery("SELECT COUNT(*) FROM " + ModelTable.quote(table.name), null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** All rows in id order, or only the rows with the given ids. */
    public static synchronized <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids == null || ids.length == 0) {
            return query(modelClass, null, null, ModelTable.ID, null);
        }
        StringBuilder in = new StringBuilder(ModelTable.ID + " IN (");
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            in.append(i == 0 ? "?" : ", ?");
            args[i] = String.valueOf(ids[i]);
        }
        return query(modelClass, in.append(')').toString(), args, ModelTable.ID, null);
    }

    /** The row saved last, or null when the table is empty. */
    public static synchronized <T> T findLast(Class<T> modelClass) {
        List<T> list = query(modelClass, null, null, ModelTable.ID + " DESC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** Starts a query: conditions[0] is the where clause with "?", the rest its values. */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    /** Deletes the rows matching the conditions (none: all rows); returns how many. */
    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        ModelTable table = ModelTable.of(modelClass);
        String clause = ModelTable.clause(conditions);
        return table.db().delete(ModelTable.quote(table.name), clause == null ? "1" : clause,
                ModelTable.args(conditions));
    }

    static <T> List<T> query(Class<T> modelClass, String clause, String[] args, String orderBy, String limit) {
        ModelTable table = ModelTable.of(modelClass);
        Cursor c = table.db().query(ModelTable.quote(table.name), null, clause, args, null, null, orderBy, limit);
        try {
            return table.read(c);
        } finally {
            c.close();
        }
    }
}
