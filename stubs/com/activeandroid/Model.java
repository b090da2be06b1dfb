// Stand-in for the ActiveAndroid ORM (not served): a small working ORM over android.database.sqlite.
package com.activeandroid;

import android.content.ContentValues;

/** A row of the table named by the subclass's @Table; its @Column fields are the values. */
public abstract class Model {
    /** The row id; null until the row is saved or read from the table. */
    Long mId;

    /** Inserts the row, or replaces it once it has an id. */
    public final void save() {
        TableInfo table = TableInfo.of(getClass());
        ContentValues values = table.toValues(this);
        if (mId != null) {
            values.put(table.idName, mId);
        }
        mId = table.getDatabase().replace(table.name, null, values);
    }
}
