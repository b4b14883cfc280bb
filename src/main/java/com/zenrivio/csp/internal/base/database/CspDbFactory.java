/*
 * A singleton that hands out one ICspDatabase per DBCategory, creating each lazily under the
 * factory lock. Every category gets a CoreDatabase, an SQLite database whose schema is created on
 * its first open. Callers get a database from getDB and call openDB before any query, then use the
 * record methods. The connection stays open until resetDBConnection, after which the next openDB
 * reopens it.
 */
package com.zenrivio.csp.internal.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.EnumMap;

public class CspDbFactory {

    private static final CspDbFactory instance = new CspDbFactory();
    private final EnumMap<DBCategory, ICspDatabase> dbs = new EnumMap<>(DBCategory.class);

    private CspDbFactory() {
    }

    public static CspDbFactory getInstance() {
        return instance;
    }

    /**
     * Synchronized, so two threads asking for the same category get the same instance.
     */
    public synchronized ICspDatabase getDB(DBCategory category) {
        ICspDatabase db = dbs.get(category);
        if (db == null) {
            db = new CoreDatabase();
            dbs.put(category, db);
        }
        return db;
    }

    /**
     * The core's SQLite database, opened on first use and kept open.
     */
    private static class CoreDatabase implements ICspDatabase {

        private static final String NAME = "csp_core.db";
        /**
         * These run only in onCreate, when the database file is new; with helper version 1 and an
         * empty onUpgrade, an edit here does not reach existing databases.
         */
        private static final String[] TABLES = {
                "CREATE TABLE IF NOT EXISTS tb_initproperties (name TEXT PRIMARY KEY, value TEXT, lastupdated TEXT)",
                "CREATE TABLE IF NOT EXISTS tb_telemetrystore (id TEXT PRIMARY KEY, jsonvalue TEXT)",
                "CREATE TABLE IF NOT EXISTS tb_appid (app_id TEXT PRIMARY KEY, state TEXT, ppMeteringData TEXT)",
                "CREATE TABLE IF NOT EXISTS tb_uploadstore (id INTEGER PRIMARY KEY AUTOINCREMENT, appid TEXT, "
                        + "eventtype TEXT, format TEXT, event TEXT, rawdata TEXT, version TEXT)"};
        private SQLiteOpenHelper helper;
        private SQLiteDatabase db;

        @Override
        public synchronized boolean openDB(Context context, boolean writable) {
            if (db == null) {
                // The helper is built on the application context, not the caller's context; the
                // writable flag is not consulted.
                helper = new SQLiteOpenHelper(context.getApplicationContext(), NAME, null, 1) {
                    @Override
                    public void onCreate(SQLiteDatabase d) {
                        for (String sql : TABLES) {
                            d.execSQL(sql);
                        }
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
                    }
                };
                // getWritableDatabase creates or opens the file and runs onCreate when the file is
                // new; it throws on failure rather than returning null.
                db = helper.getWritableDatabase();
            }
            return db != null;
        }

        @Override
        public void closeDB() {
        }

        @Override
        public Cursor getCursor(String sql, String[] selectionArgs) {
            // This and the record methods below need openDB to have run first.
            return db.rawQuery(sql, selectionArgs);
        }

        @Override
        public long insertRecord(String table, ContentValues values) {
            return db.insert(table, null, values);
        }

        @Override
        public long updateRecord(String table, ContentValues values, String whereClause, String[] whereArgs) {
            return db.update(table, values, whereClause, whereArgs);
        }

        @Override
        public long deleteRecord(String table, String whereClause, String[] whereArgs) {
            // SQLite delete returns the number of rows removed.
            return db.delete(table, whereClause, whereArgs);
        }

        @Override
        public synchronized void resetDBConnection(Context context) {
            // Closing the helper closes its database; the next openDB builds a new helper.
            if (helper != null) {
                helper.close();
            }
            helper = null;
            db = null;
        }
    }
}
