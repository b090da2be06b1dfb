// Stand-in for the ActiveAndroid ORM (not served): a small working ORM over android.database.sqlite.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds the one database. Each model's table is created (if it does not exist) the first time the
 * model is used after initialize, so no list of models is needed.
 */
public final class ActiveAndroid {
    private static SQLiteOpenHelper helper;
    private static final Set<String> createdTables = new HashSet<>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Configuration configuration) {
        dispose();
        helper = new SQLiteOpenHelper(configuration.context, configuration.databaseName, null,
                configuration.databaseVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized void dispose() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        createdTables.clear();
    }

    /** The open database with the table of this model in it. */
    static synchronized SQLiteDatabase getDatabase(TableInfo table) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (createdTables.add(table.name)) {
            db.execSQL(table.createSql());
        }
        return db;
    }
}
