package com.zenrivio.csp.libs.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Describes a database to create: its version, its creation SQL and its upgrade step.
 */
public interface IDbInitializer {

    String[] getSqlQueries();

    void onUpgrade(SQLiteDatabase db, int currentDbVersion, int newDbVersion);

    int getDbVersion();
}
