// Stand-in for the ActiveAndroid ORM (not served): a small working ORM over android.database.sqlite.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

/** The rows of one table, optionally narrowed by where(); selected or deleted by execute(). */
public final class From {
    private final TableInfo table;
    private final boolean delete;
    private String where;
    private String[] whereArgs;

    From(Class<? extends Model> type, boolean delete) {
        this.table = TableInfo.of(type);
        this.delete = delete;
    }

    /** The clause's ? marks take the args, in order, as SQL parameters. */
    public From where(String clause, Object... args) {
        where = clause;
        whereArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            whereArgs[i] = String.valueOf(args[i]);
        }
        return this;
    }

    /** The matching rows for a Select; for a Delete the rows are removed and null is returned. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        SQLiteDatabase db = table.getDatabase();
        if (delete) {
            db.delete(table.name, where, whereArgs);
            return null;
        }
        List<T> rows = new ArrayList<>();
        Cursor cursor = db.query(table.name, null, where, whereArgs, null, null, null);
        try {
            while (cursor.moveToNext()) {
                rows.add((T) table.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
