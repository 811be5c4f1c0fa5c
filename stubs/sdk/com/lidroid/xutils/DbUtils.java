/*
 * Stand-in for xUtils (com.lidroid.xutils.DbUtils), a small working replacement on
 * android.database.sqlite. create opens (or creates) the app's database of that name. An entity
 * class maps to the table named by its simple name; its fields (not static, not transient) of
 * number, boolean, String, char or byte[] type are the columns, named as the fields; a field
 * named "id" is the primary key. Tables are created on the first saveAll. Values always go to
 * SQLite as parameters. findAll on a table that does not exist yet gives an empty list.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {

    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        Cursor cursor = null;
        try {
            // This stub looks up the table by the class's simple name alone, unlike xUtils, which
            // uses an @Table name when one is given and otherwise the full class name with dots
            // turned into underscores, so tables made by xUtils are not found here.
            cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{entityType.getSimpleName()});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        try {
            // Deleting from a table that does not exist yet fails here with DbException, unlike
            // xUtils, which returns without doing anything.
            db.execSQL("DELETE FROM \"" + entityType.getSimpleName() + "\"");
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /**
     * 在一个事务里插入全部实体，任何一条失败则全部不保存并抛出 DbException。
     */
    public void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        db.beginTransaction();
        try {
            List<Class<?>> created = new ArrayList<Class<?>>();
            for (Object entity : entities) {
                Class<?> type = entity.getClass();
                if (!created.contains(type)) {
                    createTableIfNotExist(type);
                    created.add(type);
                }
                ContentValues values = new ContentValues();
                for (Field field : columns(type)) {
                    // Every column is written from its field, the id included, unlike xUtils,
                    // which leaves an int or long id out so that SQLite assigns it; here a
                    // primitive id left at 0 is inserted as 0.
                    putValue(values, field.getName(), field.get(entity));
                }
                db.insertOrThrow(type.getSimpleName(), null, values);
            }
            db.setTransactionSuccessful();
        } catch (SQLException | IllegalAccessException e) {
            throw new DbException(e);
        } finally {
            db.endTransaction();
        }
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        List<T> result = new ArrayList<T>();
        Class<?> type = selector.getEntityType();
        if (!tableIsExist(type)) {
            // A table that does not exist yet gives an empty list in this stub, unlike xUtils,
            // which returns null.
            return result;
        }
        List<Field> fields = columns(type);
        Cursor cursor = null;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            cursor = query(selector.getSql(), selector.getArgs());
            while (cursor.moveToNext()) {
                Object entity = constructor.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0) {
                        readValue(cursor, index, field, entity);
                    }
                }
                result.add((T) entity);
            }
            return result;
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 执行查询，参数按各自的类型绑定（整数、浮点、布尔为 1/0、字节数组、其余为字符串）。
     */
    private Cursor query(String sql, final List<Object> args) {
        return db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver, String editTable,
                                    SQLiteQuery query) {
                for (int i = 0; i < args.size(); i++) {
                    Object value = args.get(i);
                    if (value == null) {
                        query.bindNull(i + 1);
                    } else if (value instanceof Integer || value instanceof Long
                            || value instanceof Short || value instanceof Byte) {
                        query.bindLong(i + 1, ((Number) value).longValue());
                    } else if (value instanceof Float || value instanceof Double) {
                        query.bindDouble(i + 1, ((Number) value).doubleValue());
                    } else if (value instanceof Boolean) {
                        query.bindLong(i + 1, (Boolean) value ? 1 : 0);
                    } else if (value instanceof byte[]) {
                        query.bindBlob(i + 1, (byte[]) value);
                    } else {
                        query.bindString(i + 1, String.valueOf(value));
                    }
                }
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
    }

    public void close() {
        db.close();
    }

    private void createTableIfNotExist(Class<?> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                .append(type.getSimpleName()).append("\" (");
        boolean first = true;
        for (Field field : columns(type)) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append('"').append(field.getName()).append("\" ").append(columnType(field.getType()));
            if (field.getName().equals("id")) {
                sql.append(" PRIMARY KEY");
            }
        }
        sql.append(')');
        db.execSQL(sql.toString());
    }

    /**
     * 实体的列：本类及父类中非 static、非 transient 且类型可存的字段。
     */
    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || columnType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String columnType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    private static void putValue(ContentValues values, String name, Object value) {
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof Integer) {
            values.put(name, (Integer) value);
        } else if (value instanceof Long) {
            values.put(name, (Long) value);
        } else if (value instanceof Short) {
            values.put(name, (Short) value);
        } else if (value instanceof Byte) {
            values.put(name, (Byte) value);
        } else if (value instanceof Boolean) {
            values.put(name, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float) {
            values.put(name, (Float) value);
        } else if (value instanceof Double) {
            values.put(name, (Double) value);
        } else if (value instanceof byte[]) {
            values.put(name, (byte[]) value);
        } else {
            values.put(name, String.valueOf(value));
        }
    }

    private static void readValue(Cursor cursor, int index, Field field, Object entity) throws IllegalAccessException {
        Class<?> t = field.getType();
        if (cursor.isNull(index)) {
            if (!t.isPrimitive()) {
                field.set(entity, null);
            }
            return;
        }
        if (t == int.class || t == Integer.class) {
            field.set(entity, cursor.getInt(index));
        } else if (t == long.class || t == Long.class) {
            field.set(entity, cursor.getLong(index));
        } else if (t == short.class || t == Short.class) {
            field.set(entity, cursor.getShort(index));
        } else if (t == byte.class || t == Byte.class) {
            field.set(entity, (byte) cursor.getInt(index));
        } else if (t == boolean.class || t == Boolean.class) {
            field.set(entity, cursor.getInt(index) != 0);
        } else if (t == float.class || t == Float.class) {
            field.set(entity, cursor.getFloat(index));
        } else if (t == double.class || t == Double.class) {
            field.set(entity, cursor.getDouble(index));
        } else if (t == String.class) {
            field.set(entity, cursor.getString(index));
        } else if (t == char.class || t == Character.class) {
            String s = cursor.getString(index);
            if (s.length() > 0) {
                field.set(entity, s.charAt(0));
            }
        } else if (t == byte[].class) {
            field.set(entity, cursor.getBlob(index));
        }
    }
}
