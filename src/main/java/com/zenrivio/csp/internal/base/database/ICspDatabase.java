/*
 * Database access contract: open before use, then run raw SQL queries and insert, update or delete
 * records by table, where clause and arguments.
 */
package com.zenrivio.csp.internal.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public interface ICspDatabase {

    boolean openDB(Context context, boolean writable);

    void closeDB();

    Cursor getCursor(String sql, String[] selectionArgs);

    long insertRecord(String table, ContentValues values);

    long updateRecord(String table, ContentValues values, String whereClause, String[] whereArgs);

    long deleteRecord(String table, String whereClause, String[] whereArgs);

    void resetDBConnection(Context context);
}
