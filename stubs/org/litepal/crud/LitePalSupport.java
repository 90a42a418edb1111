/*
 * Replacement for LitePal's LitePalSupport (LitePal is not served by the registries here): the
 * base of the mapped models, saving, updating and deleting their rows. A model's own "id" field,
 * where it has one, gets the row id.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LitePalSupport {
    private long baseObjId;

    /**
     * Inserts the row, or updates it when this object was saved or loaded before.
     */
    public boolean save() {
        SQLiteDatabase db = LitePal.getDatabase();
        if (baseObjId > 0) {
            return db.update(tableOf(getClass()), values(), "id=?", new String[]{String.valueOf(baseObjId)}) > 0;
        }
        long id = db.insert(tableOf(getClass()), null, values());
        if (id == -1) {
            return false;
        }
        assignId(id);
        return true;
    }

    /**
     * Writes this object over every row that matches the conditions (a where clause, then its
     * arguments); saves it as a new row when none matches.
     */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return save();
        }
        SQLiteDatabase db = LitePal.getDatabase();
        String[] args = Arrays.copyOfRange(conditions, 1, conditions.length);
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = db.query(tableOf(getClass()), new String[]{"id"}, conditions[0], args, null, null, "id")) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        if (ids.isEmpty()) {
            baseObjId = 0;
            return save();
        }
        for (long id : ids) {
            db.update(tableOf(getClass()), values(), "id=?", new String[]{String.valueOf(id)});
            assignId(id);
        }
        return true;
    }

    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        int deleted = LitePal.getDatabase().delete(tableOf(getClass()), "id=?", new String[]{String.valueOf(baseObjId)});
        assignId(0);
        return deleted;
    }

    public static String tableOf(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.ROOT);
    }

    public static void createTable(SQLiteDatabase db, Class<?> modelClass) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableOf(modelClass))
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(modelClass)) {
            Class<?> type = field.getType();
            // Only primitive float and double fields get a REAL column in this stub, so a boxed
            // Float or Double field gets INTEGER, unlike LitePal, which maps the boxed types to
            // real as well.
            sql.append(", ").append(field.getName()).append(type == String.class ? " TEXT"
                    : type == float.class || type == double.class ? " REAL" : " INTEGER");
        }
        db.execSQL(sql.append(')').toString());
    }

    public static <T> List<T> query(Class<T> modelClass, String where, String[] args, String orderBy, String limit) {
        List<T> found = new ArrayList<>();
        try (Cursor cursor = LitePal.getDatabase().query(tableOf(modelClass), null, where, args, null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                // Only String and primitive fields are filled from the row in this stub, so a
                // boxed field such as Integer or Long keeps its default after loading, unlike
                // LitePal, which also reads the boxed types.
                for (Field field : columns(modelClass)) {
                    int i = cursor.getColumnIndexOrThrow(field.getName());
                    Class<?> type = field.getType();
                    if (cursor.isNull(i)) {
                        continue;
                    } else if (type == String.class) {
                        field.set(model, cursor.getString(i));
                    } else if (type == boolean.class) {
                        field.setBoolean(model, cursor.getInt(i) != 0);
                    } else if (type == int.class) {
                        field.setInt(model, cursor.getInt(i));
                    } else if (type == long.class) {
                        field.setLong(model, cursor.getLong(i));
                    } else if (type == float.class) {
                        field.setFloat(model, cursor.getFloat(i));
                    } else if (type == double.class) {
                        field.setDouble(model, cursor.getDouble(i));
                    }
                }
                ((LitePalSupport) model).assignId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                found.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't load " + modelClass.getName(), e);
        }
        return found;
    }

    private ContentValues values() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(field.getName(), ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(field.getName(), ((Number) value).longValue());
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private void assignId(long id) {
        baseObjId = id;
        try {
            Field idField = getClass().getDeclaredField("id");
            idField.setAccessible(true);
            if (idField.getType() == long.class) {
                idField.setLong(this, id);
            } else if (idField.getType() == int.class) {
                idField.setInt(this, (int) id);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // A model without its own id field keeps the id here only.
        }
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> columns = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.getName().equals("id")
                    && !field.isSynthetic()) {
                field.setAccessible(true);
                columns.add(field);
            }
        }
        return columns;
    }
}
