// Stand-in for the ActiveAndroid ORM (not served): a small working ORM over android.database.sqlite.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The table of one Model class: its @Table name and id column, and its @Column fields
 * (String as TEXT; int and long as INTEGER).
 */
public final class TableInfo {
    private static final Map<Class<?>, TableInfo> infos = new HashMap<>();

    public final String name;
    final String idName;
    private final Class<? extends Model> type;
    private final List<Field> columns = new ArrayList<>();

    /**
     * Columns come only from fields declared on this class itself, where ActiveAndroid also
     * collects those inherited from superclasses.
     */
    private TableInfo(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        this.type = type;
        name = table.name();
        idName = table.id();
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                columns.add(field);
            }
        }
    }

    public static synchronized TableInfo of(Class<? extends Model> type) {
        TableInfo info = infos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            infos.put(type, info);
        }
        return info;
    }

    public SQLiteDatabase getDatabase() {
        return ActiveAndroid.getDatabase(this);
    }

    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                .append(" (").append(idName).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns) {
            Column column = field.getAnnotation(Column.class);
            sql.append(", ").append(column.name())
                    .append(field.getType() == String.class ? " TEXT" : " INTEGER")
                    .append(column.notNull() ? " NOT NULL" : "");
        }
        return sql.append(")").toString();
    }

    ContentValues toValues(Model row) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns) {
                String column = field.getAnnotation(Column.class).name();
                Object value = field.get(row);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof String) {
                    values.put(column, (String) value);
                } else {
                    values.put(column, ((Number) value).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /** A new model filled from the cursor's current row. */
    public Model fromCursor(Cursor cursor) {
        try {
            Model row = type.getDeclaredConstructor().newInstance();
            row.mId = cursor.getLong(cursor.getColumnIndexOrThrow(idName));
            for (Field field : columns) {
                int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
                if (field.getType() == String.class) {
                    field.set(row, cursor.getString(index));
                } else if (field.getType() == int.class) {
                    field.setInt(row, cursor.getInt(index));
                } else {
                    field.setLong(row, cursor.getLong(index));
                }
            }
            return row;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
