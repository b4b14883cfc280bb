/*
 * Creates and upgrades the database file for CspDBHandler. On first creation it runs the given SQL
 * statements; on a version increase it hands upgrading to the initializer passed in or set later.
 */
package com.zenrivio.csp.libs.database.internal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenrivio.csp.libs.database.IDbInitializer;
import com.zenrivio.csp.libs.logger.Tracer;

public class DbOpenHelper extends SQLiteOpenHelper{

    private static final String TAG = DbOpenHelper.class.getSimpleName();
    private Context mContext;
    private String mDbName;
    private int mDbVersion;
    private String[] mQueries;
    private IDbInitializer iDbInitializer;

    public DbOpenHelper(Context context, String dbName, int dbVersion, String[] queries, IDbInitializer iDbInitializer) {
        // Passing null selects the default cursor factory. The platform calls onCreate when the
        // file is new and onUpgrade when the stored version is lower than dbVersion.
        super(context, dbName, null, dbVersion);
        mContext = context;
        mDbName = dbName;
        mDbVersion = dbVersion;
        mQueries = queries;
        this.iDbInitializer = iDbInitializer;
    }

    /**
     * To set DbInitializer
     * @param iDbInitializer
     */
    public void setiDbInitializer(IDbInitializer iDbInitializer){
        this.iDbInitializer = iDbInitializer;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            // Runs the creation statements in order. The first failure stops the rest, is logged
            // and rethrown so the creation is rolled back.
            if(mQueries != null && mQueries.length > 0){
                for(String query : mQueries){
                    sqLiteDatabase.execSQL(query);
                }
            }
        } catch (Exception e) {
            Tracer.e(TAG, e.getMessage());
            throw e;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only a real increase is forwarded; for example, a stored version 2 with dbVersion 3
        // calls the initializer with 2 and 3.
        if(oldVersion < newVersion){
            iDbInitializer.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
        }
    }
}
