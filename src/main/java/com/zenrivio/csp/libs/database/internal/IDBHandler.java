/*
 * Contract for a handle to one SQLite database: open and close it, read through a cursor or a list
 * of row strings, run raw SQL, and insert, update, replace or delete rows.
 */
package com.zenrivio.csp.libs.database.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

public interface IDBHandler {

    boolean openDB();

    boolean closeDB();

    Cursor getCursor(String sql, String[] selectionArgs);

    ArrayList<String> getRowData(String sql, String[] selectionArgs);

    long updateRecord(String table, ContentValues values, String whereClause, String[] whereArgs);

    long insertRecord(String table, ContentValues initialValues);

    /**
     * Unlike insertRecord, this lets a SQLiteException reach the caller.
     */
    long insertRecordOrThrow(String table, ContentValues initialValues) throws SQLiteException;

    long replaceRecord(String table, ContentValues initialValues);

    long deleteRecord(String table, String whereClause, String[] whereArgs);

    void executeSQL(String query, String[] bindArgs);

    void resetDBConnection();

    String getDbName();

    SQLiteDatabase getDb();
}
