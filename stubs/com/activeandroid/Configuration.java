// Stand-in for the ActiveAndroid ORM (not served): a small working ORM over android.database.sqlite.
package com.activeandroid;

import android.content.Context;

public final class Configuration {
    final Context context;
    final String databaseName;
    final int databaseVersion;

    private Configuration(Builder builder) {
        context = builder.context;
        databaseName = builder.databaseName;
        databaseVersion = builder.databaseVersion;
    }

    public static final class Builder {
        private final Context context;
        /**
         * Unset, this stays null and SQLiteOpenHelper opens an in-memory database; ActiveAndroid
         * would use a default name.
         */
        private String databaseName;
        private int databaseVersion = 1;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setDatabaseName(String databaseName) {
            this.databaseName = databaseName;
            return this;
        }

        public Builder setDatabaseVersion(int databaseVersion) {
            this.databaseVersion = databaseVersion;
            return this;
        }

        public Configuration create() {
            return new Configuration(this);
        }
    }
}
