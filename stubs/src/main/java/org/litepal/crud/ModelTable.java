/*
 * Replacement for LitePal 1.x (org.litepal), which is not served: the mapping of a model class
 * to its SQLite table and the database that holds the tables.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One model class as a table: the table is named after the class, with an "id" primary key and
 * one column per persistent field (non-static, non-transient fields of a simple type, up the
 * class hierarchy to DataSupport). The table is created, and columns added, on first use.
 */
final class ModelTable {

    static final String DATABASE_NAME = "litepal.db";
    static final String ID = "id";

    private static final Map<Class<?>, ModelTable> tables = new HashMap<>();
    private static final Set<Class<?>> readyTables = new HashSet<>();
    private static SQLiteOpenHelper helper;
    private static Context helperContext;

    final Class<?> modelClass;
    final String name;
    /** Persistent fields, in declaration order. */
    final List<Field> fields = new ArrayList<>();
    /** The model's own id field (int or long), when it declares one. */
    Field idField;

    private ModelTable(Class<?> modelClass) {
        this.modelClass = modelClass;
        this.name = modelClass.getSimpleName();
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || columnType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                if (ID.equalsIgnoreCase(f.getName()) || "_id".equalsIgnoreCase(f.getName())) {
                    Class<?> t = f.getType();
                    if (t == int.class || t == long.class || t == Integer.class || t == Long.class) {
                        idField = f;
                    }
                    continue;
                }
                fields.add(f);
            }
        }
    }

    static synchronized ModelTable of(Class<?> modelClass) {
        ModelTable table = tables.get(modelClass);
        if (table == null) {
            table = new ModelTable(modelClass);
            tables.put(modelClass, table);
        }
        return table;
    }

    /**
     * The database, with this model's table in place. A new application context (a new process,
     * or a new test) opens the database again.
     */
    SQLiteDatabase db() {
        synchronized (ModelTable.class) {
            Context context = LitePalApplication.getContext();
            if (helper == null || helperContext != context) {
                if (helper != null) {
                    helper.close();
                }
                helperContext = context;
                helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        // tables are made per model on first use
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                        // columns are added per model on first use
                    }
                };
                readyTables.clear();
            }
            SQLiteDatabase db = helper.getWritableDatabase();
            if (!readyTables.contains(modelClass)) {
                createOrUpgrade(db);
                readyTables.add(modelClass);
            }
            return db;
        }
    }

    private void createOrUpgrade(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name))
                .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields) {
            sql.append(", ").append(quote(f.getName())).append(' ').append(columnType(f.getType()));
        }
        db.execSQL(sql.append(')').toString());

        Set<String> existing = new HashSet<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + quote(name) + ")", null);
        try {
            int nameIndex = c.getColumnIndex("name");
            while (c.moveToNext()) {
                existing.add(c.getString(nameIndex).toLowerCase());
            }
        } finally {
            c.close();
        }
        for (Field f : fields) {
            if (!existing.contains(f.getName().toLowerCase())) {
                db.execSQL("ALTER TABLE " + quote(name) + " ADD COLUMN " + quote(f.getName()) + " "
                        + columnType(f.getType()));
            }
        }
    }

    static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private static String columnType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        return null;
    }

    /** Puts a field's value into the row; null becomes SQL NULL. */
    static void put(ContentValues values, Field f, Object value) {
        String column = f.getName();
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else if (value instanceof Character) {
            values.put(column, value.toString());
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            values.put(column, ((Number) value).intValue());
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            values.put(column, value.toString());
        }
    }

    /** Builds model objects from the rows of a cursor. */
    <T> List<T> read(Cursor c) {
        List<T> list = new ArrayList<>();
        int idIndex = c.getColumnIndex(ID);
        while (c.moveToNext()) {
            T model = newInstance();
            long id = c.getLong(idIndex);
            ((DataSupport) model).setBaseObjId(id);
            try {
                setId(model, id);
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0) {
                        set(model, f, c, i);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            list.add(model);
        }
        return list;
    }

    void setId(Object model, long id) throws IllegalAccessException {
        if (idField != null) {
            Class<?> t = idField.getType();
            if (t == int.class || t == Integer.class) {
                idField.set(model, (int) id);
            } else {
                idField.set(model, id);
            }
        }
    }

    private static void set(Object model, Field f, Cursor c, int i) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (c.isNull(i)) {
            if (!t.isPrimitive()) {
                f.set(model, null);
            }
        } else if (t == int.class || t == Integer.class) {
            f.set(model, c.getInt(i));
        } else if (t == long.class || t == Long.class) {
            f.set(model, c.getLong(i));
        } else if (t == short.class || t == Short.class) {
            f.set(model, c.getShort(i));
        } else if (t == byte.class || t == Byte.class) {
            f.set(model, (byte) c.getInt(i));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(model, c.getInt(i) != 0);
        } else if (t == float.class || t == Float.class) {
            f.set(model, c.getFloat(i));
        } else if (t == double.class || t == Double.class) {
            f.set(model, c.getDouble(i));
        } else if (t == Date.class) {
            f.set(model, new Date(c.getLong(i)));
        } else if (t == char.class || t == Character.class) {
            String s = c.getString(i);
            if (!s.isEmpty()) {
                f.set(model, s.charAt(0));
            }
        } else {
            f.set(model, c.getString(i));
        }
    }

    /** A new, empty model object (the class needs a constructor without arguments). */
    @SuppressWarnings("unchecked")
    <T> T newInstance() {
        try {
            Constructor<?> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (T) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(modelClass.getName() + " needs a constructor without arguments", e);
        }
    }

    /** The where clause of LitePal-style conditions: conditions[0], or null for all rows. */
    static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    /** The parameters of LitePal-style conditions: conditions[1..]. */
    static String[] args(String[] conditions) {
        if (conditions == null || conditions.length <= 1) {
            return null;
        }
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }
}
