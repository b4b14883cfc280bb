/*
 * Wraps one SQLite database behind reference-counted open and close calls. openDB increments a
 * counter and opens the writable database only on the first call; closeDB decrements it and closes
 * only when it reaches zero; resetDBConnection forces both back. All query and write methods use
 * the currently held database, so callers pair each openDB with a later closeDB and work in
 * between.
 */
package com.zenrivio.csp.libs.database.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.zenrivio.csp.libs.database.IDbInitializer;
import com.zenrivio.csp.libs.logger.Tracer;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class CspDBHandler implements IDBHandler{

    private static final String TAG = CspDBHandler.class.getSimpleName();
    private DbOpenHelper dbOpenHelper;
    private Context mContext;
    private String dbName;
    private int dbVersion;
    private String[] sqlQueries;
    private SQLiteDatabase db;
    /**
     * Number of unreleased openDB calls, changed together with db under this object's lock.
     */
    private AtomicInteger dbOpenCounter = new AtomicInteger();
    private IDbInitializer iDbInitializer;

    /**
     * Version and creation queries are read from the initializer only here; a later
     * setIDbInitializer does not change them.
     */
    CspDBHandler(Context context, String dbName, IDbInitializer iDbInitializer){
        this.mContext = context.getApplicationContext();
        this.dbName = dbName;
        this.dbVersion = iDbInitializer.getDbVersion();
        this.sqlQueries = iDbInitializer.getSqlQueries();
        this.iDbInitializer = iDbInitializer;
    }

    private synchronized void openDBConnection()
    {
        try
        {
            // Example: three callers opening in turn move the counter from 0 to 1, 2 and 3, and
            // only the first call actually opens the database.
            if(dbOpenCounter.incrementAndGet() == 1)
            {
                db = getMsgDbOpenHelper().getWritableDatabase();
            }
        }
        catch (Exception e)
        {
            db = null;
            Tracer.e(TAG, "Exception at opening messaging db connection : " + e.getMessage());
        }

        // If opening failed, the counter is reset to 0, so the next openDB tries again instead of
        // assuming a connection exists.
        if(db == null) dbOpenCounter.set(0);

    }

    private synchronized boolean closeDBConnection() {

        try {
            // Continuing the example, closes move the counter from 3 to 2, 1 and 0, and only the
            // last one closes the database. An extra close would go negative, so the counter is
            // clamped back to 0.
            if(dbOpenCounter.decrementAndGet() <= 0)
            {
                if(db != null && db.isOpen())
                {
                    db.close();
                }
                dbOpenCounter.set(0);
            }
        } catch (Exception e) {
            Tracer.e(TAG, "Exception at closeDBConnection : " + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * To set db initializer
     * @param iDbInitializer
     */
    public void setIDbInitializer(IDbInitializer iDbInitializer){
        this.iDbInitializer = iDbInitializer;
        // Passes the new initializer to a helper that is already built; otherwise the helper gets
        // it when getMsgDbOpenHelper creates it.
        if(dbOpenHelper != null){
            dbOpenHelper.setiDbInitializer(iDbInitializer);
        }
    }

    @Override
    public synchronized boolean openDB() {

        openDBConnection();

        if(db != null){
            return true;
        }
        Tracer.e(TAG, "openDB Failed");
        return false;
    }

    @Override
    public synchronized boolean closeDB() {
        return closeDBConnection();
    }

    @Override
    public Cursor getCursor(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    @Override
    public ArrayList<String> getRowData(String sql, String[] selectionArgs) {
        ArrayList<String> listValues = new ArrayList<>();
        Cursor cursor = getCursor(sql,selectionArgs);

        if (cursor!=null)
        {
            try
            {
                // Only the first row is read, each column as a string; an empty result gives an
                // empty list.
                if (cursor.moveToFirst())
                {
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        listValues.add(cursor.getString(i));
                    }
                }
            }
            finally
            {
                if (cursor!=null && !cursor.isClosed())
                    cursor.close();
            }
        }
        if (cursor!=null && !cursor.isClosed())
            cursor.close();
        return listValues;
    }

    @Override
    public long updateRecord(String table, ContentValues values, String whereClause, String[] whereArgs)
    {
        return db.update(table, values, whereClause, whereArgs);
    }

    @Override
    public long insertRecord(String table, ContentValues initialValues) {
        return db.insert(table, null, initialValues);
    }

    @Override
    public long insertRecordOrThrow(String table, ContentValues initialValues)
            throws SQLiteException {
        return db.insertOrThrow(table, null, initialValues);
    }

    @Override
    public long replaceRecord(String table, ContentValues initialValues) {
        return db.replace(table, null, initialValues);
    }


    @Override
    public long deleteRecord(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    @Override
    public void executeSQL(String query, String[] bindArgs)
    {
        // A null bindArgs selects the execSQL overload that takes no arguments.
        if(bindArgs == null) {
            db.execSQL(query);
        }else{
            db.execSQL(query, bindArgs);
        }
    }


    @Override
    public synchronized void resetDBConnection() {
        try
        {
            // Drops every outstanding open at once, so the next openDB reopens the database from a
            // zero count.
            dbOpenCounter.set(0);
            if(db != null && db.isOpen()) db.close();
            db = null;
        }
        catch (Exception e)
        {
            Tracer.e(TAG, "Exception at resetDBConnection : " + e.getMessage());
        }

    }

    @Override
    public String getDbName() {
        return dbName;
    }

    @Override
    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * @return DbOpenHelper
     */
    public DbOpenHelper getMsgDbOpenHelper(){
        // Built once, on first use, from the constructor's fields and the current initializer.
        if(dbOpenHelper == null){
            dbOpenHelper = new DbOpenHelper(mContext, dbName, dbVersion, sqlQueries, iDbInitializer);
        }
        return dbOpenHelper;
    }
}
