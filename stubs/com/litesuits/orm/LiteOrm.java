// Stand-in for litesuits ORM (com.litesuits.orm), not served by the registry. A small working
// replacement over Android's SQLite: one database file per instance, one table per stored class
// (@Table name, else the class name), one column per instance field; the @PrimaryKey field is the
// key (AUTO_INCREMENT: assigned on insert and written back into the object). Values are always
// bound as parameters.
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiteOrm {
    private final SQLiteDatabase db;
    private final Set<Class<?>> created = new HashSet<>();

    private LiteOrm(Context context, String dbName) {
        db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    public static LiteOrm newSingleInstance(Context context, String dbName) {
        return new LiteOrm(context, dbName);
    }

    public synchronized long insert(Object entity) {
        Class<?> cla = entity.getClass();
        ensureTable(cla);
        Field key = keyField(cla);
        ContentValues values = toValues(entity, key != null && isAuto(key) ? key : null);
        long rowId = db.insertOrThrow(tableName(cla), null, values);
        if (key != null && isAuto(key)) {
            setNumber(entity, key, rowId);
        }
        return rowId;
    }

    public synchronized <T> int insert(Collection<T> entities) {
        int n = 0;
        for (T entity : entities) {
            insert(entity);
            n++;
        }
        return n;
    }

    public synchronized <T> ArrayList<T> query(Class<T> cla) {
        return query(new QueryBuilder<T>(cla));
    }

    public synchronized <T> ArrayList<T> query(QueryBuilder<T> builder) {
        Class<T> cla = builder.getQueryClass();
        ensureTable(cla);
        Field key = keyField(cla);
        // Rows always come back sorted by the key column, or by rowid when the class has no
        // @PrimaryKey; litesuits itself adds an order only when the QueryBuilder asks for one.
        String order = key != null ? quote(key.getName()) : "rowid";
        ArrayList<T> list = new ArrayList<>();
        try (Cursor cursor = db.query(tableName(cla), null, builder.getWhere(), builder.getWhereArgs(),
                null, null, order, builder.getLimit())) {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cla, cursor));
            }
        }
        return list;
    }

    public synchronized int delete(Object entity) {
        Class<?> cla = entity.getClass();
        ensureTable(cla);
        Field key = keyField(cla);
        if (key == null) {
            return 0;
        }
        return db.delete(tableName(cla), quote(key.getName()) + "=?", new String[]{String.valueOf(get(entity, key))});
    }

    public synchronized <T> int delete(Class<T> cla, WhereBuilder where) {
        ensureTable(cla);
        return db.delete(tableName(cla), QueryBuilder.getWhere(where), QueryBuilder.getWhereArgs(where));
    }

    public synchronized <T> int deleteAll(Class<T> cla) {
        ensureTable(cla);
        return db.delete(tableName(cla), null, null);
    }

    public synchronized int update(Object entity, ConflictAlgorithm conflict) {
        Class<?> cla = entity.getClass();
        ensureTable(cla);
        Field key = keyField(cla);
        if (key == null) {
            return 0;
        }
        ContentValues values = toValues(entity, null);
        return db.updateWithOnConflict(tableName(cla), values, quote(key.getName()) + "=?",
                new String[]{String.valueOf(get(entity, key))}, conflict.sqlite);
    }

    public synchronized <T> int update(Collection<T> entities) {
        int n = 0;
        for (T entity : entities) {
            n += update(entity, ConflictAlgorithm.None);
        }
        return n;
    }

    // ---- mapping ----

    private void ensureTable(Class<?> cla) {
        if (created.contains(cla)) {
            return;
        }
        // CREATE TABLE IF NOT EXISTS leaves a table made by an earlier run untouched, so a field
        // added to the class later gets no column and insertOrThrow fails on it; litesuits checks
        // an existing table and adds the missing columns.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName(cla))).append(" (");
        boolean first = true;
        for (Field f : fields(cla)) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
            PrimaryKey pk = f.getAnnotation(PrimaryKey.class);
            if (pk != null) {
                sql.append(" PRIMARY KEY");
                if (pk.value() == PrimaryKey.AssignType.AUTO_INCREMENT) {
                    sql.append(" AUTOINCREMENT");
                }
            }
        }
        sql.append(')');
        db.execSQL(sql.toString());
        created.add(cla);
    }

    private static String tableName(Class<?> cla) {
        Table table = cla.getAnnotation(Table.class);
        return table != null ? table.value() : cla.getSimpleName();
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private static List<Field> fields(Class<?> cla) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = cla; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
                    continue;
                }
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static Field keyField(Class<?> cla) {
        for (Field f : fields(cla)) {
            if (f.getAnnotation(PrimaryKey.class) != null) {
                return f;
            }
        }
        return null;
    }

    private static boolean isAuto(Field key) {
        return key.getAnnotation(PrimaryKey.class).value() == PrimaryKey.AssignType.AUTO_INCREMENT;
    }

    private static String sqlType(Class<?> t) {
        if (t == long.class || t == Long.class || t == int.class || t == Integer.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        return "TEXT";
    }

    private static Object get(Object entity, Field f) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ContentValues toValues(Object entity, Field skip) {
        ContentValues values = new ContentValues();
        for (Field f : fields(entity.getClass())) {
            if (f.equals(skip)) {
                continue;
            }
            Object v = get(entity, f);
            String col = f.getName();
            if (v == null) {
                values.putNull(col);
            } else if (v instanceof Boolean) {
                values.put(col, (Boolean) v ? 1 : 0);
            } else if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
                values.put(col, ((Number) v).longValue());
            } else if (v instanceof Double || v instanceof Float) {
                values.put(col, ((Number) v).doubleValue());
            } else {
                // Any other field type, such as a Date, is stored as its String.valueOf text, and
                // fromCursor restores only String fields, so such a value comes back unset;
                // litesuits converts more types, Date among them, both ways.
                values.put(col, String.valueOf(v));
            }
        }
        return values;
    }

    private static void setNumber(Object entity, Field f, long n) {
        try {
            Class<?> t = f.getType();
            if (t == long.class || t == Long.class) {
                f.set(entity, n);
            } else if (t == int.class || t == Integer.class) {
                f.set(entity, (int) n);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T fromCursor(Class<T> cla, Cursor cursor) {
        try {
            java.lang.reflect.Constructor<T> ctor = cla.getDeclaredConstructor();
            ctor.setAccessible(true);
            T entity = ctor.newInstance();
            for (Field f : fields(cla)) {
                int i = cursor.getColumnIndex(f.getName());
                if (i < 0 || cursor.isNull(i)) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == long.class || t == Long.class) {
                    f.set(entity, cursor.getLong(i));
                } else if (t == int.class || t == Integer.class) {
                    f.set(entity, cursor.getInt(i));
                } else if (t == short.class || t == Short.class) {
                    f.set(entity, cursor.getShort(i));
                } else if (t == byte.class || t == Byte.class) {
                    f.set(entity, (byte) cursor.getInt(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(entity, cursor.getInt(i) != 0);
                } else if (t == double.class || t == Double.class) {
                    f.set(entity, cursor.getDouble(i));
                } else if (t == float.class || t == Float.class) {
                    f.set(entity, cursor.getFloat(i));
                } else if (t == String.class) {
                    f.set(entity, cursor.getString(i));
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
