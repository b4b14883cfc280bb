/*
 * Persists per-app-id state and metering data as rows of the tb_appid table, in the database that
 * CspDbConfig picks for that table. Each method gets a database through CspDbFactory, opens it
 * with the stored Context, runs one query or write, and closes it in a finally block, so no
 * connection is held between calls. The two store methods write with update-then-insert and
 * serialize on one fair static lock shared by all instances; the read methods take no lock.
 * Failures are logged through Tracer and turned into defaults: an empty map, "0", null or false.
 */
package com.zenrivio.csp.internal.base.servicediscovery;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrivio.csp.internal.base.database.CspDbConfig;
import com.zenrivio.csp.internal.base.database.CspDbFactory;
import com.zenrivio.csp.internal.base.database.DBCategory;
import com.zenrivio.csp.internal.base.database.ICspDatabase;
import com.zenrivio.csp.libs.logger.Tracer;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Store app-id state information
 */
public class CspAppIdStore {
    private static final String TAG = CspAppIdStore.class.getSimpleName();
    private static final String TABLE_APP_ID = "tb_appid";
    private static final String COLUMN_APP_ID = "app_id";
    private static final String COLUMN_STATE = "state";
    private static final String COLUMN_METERING_DATA = "ppMeteringData";

    /**
     * Parameterised lookups: the app id is bound through selectionArgs rather than concatenated
     * into the SQL.
     */
    private static final String szAppIdGetStatus = "SELECT " + COLUMN_STATE + " FROM "
            + TABLE_APP_ID + " where app_id=?";
    private static final String szAppIdGetPPVersion = "SELECT " + COLUMN_METERING_DATA + " FROM "
            + TABLE_APP_ID + " where app_id=?";
    /**
     * Selects all columns; get() reads positions 0 and 1 of each row as app id and state.
     */
    private static final String szAppIdGet = "SELECT * FROM " + TABLE_APP_ID;
    /**
     * Static and fair, so writers from every instance in the process queue with the
     * longest-waiting thread served first.
     */
    private static final ReentrantLock lock = new ReentrantLock(true);
    private Context context;

    /**
     * Retrieves listing of appId's and its state
     *
     * @return hashmap with appId's and its state
     */
    public HashMap<String, String> get() {
        Cursor cursor = null;
        HashMap<String, String> retHashMap = new HashMap<String, String>();
        ICspDatabase mDataBase =
                getDB(CspDbConfig.getPrimaryDBForTable(TABLE_APP_ID));
        try {
            // Nothing is read when openDB returns false, leaving the map empty; closeDB still runs
            // in finally.
            if (mDataBase.openDB(context, true)) {
                cursor = mDataBase.getCursor(szAppIdGet, null);

                if (cursor.moveToFirst()) {
                    do {
                        String appId = cursor.getString(0);
                        String state = cursor.getString(1);
                        // If rows ever share an app id, the value from the last row read wins.
                        retHashMap.put(appId, state);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Tracer.e(TAG, "Exception in get : " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            mDataBase.closeDB();
        }
        return retHashMap;
    }

    /**
     * Retrieves app-id state information
     *
     * @param sAppId app-id
     *
     * @return the stored state of the app-id, or <code>0</code> if it is not found
     */
    public String get(String sAppId) {
        // Default returned when the database cannot be opened, no row matches, or the query fails.
        String sState = "0";
        Cursor cursor = null;
        ICspDatabase mDataBase =
                getDB(CspDbConfig.getPrimaryDBForTable(TABLE_APP_ID));
        try {
            if (mDataBase.openDB(context, true)) {
                String[] selectionArgs = {sAppId};
                cursor = mDataBase.getCursor(szAppIdGetStatus, selectionArgs);

                if (cursor.moveToFirst()) {
                    sState = cursor.getString(0);
                }
            }
        } catch (Exception e) {
            Tracer.e(TAG, "Exception in get : " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            mDataBase.closeDB();
        }

        // A stored null or empty state is also normalised to "0", so callers never see an empty
        // value.
        if (sState == null || sState.isEmpty()) {
            sState = "0";
        }

        return sState;
    }

    public CspAppIdStore(Context context) {
        this.context = context;
    }

    public ContentValues getContentValues() {
        return new ContentValues();
    }

    public ICspDatabase getDB(DBCategory dbCategory) {
        return CspDbFactory.getInstance().getDB(dbCategory);
    }

    /**
     * Returns the stored metering data for the app id, or null when no row exists or on error.
     * Unlike get(String) there is no "0" default, and a row created by store holds an empty string
     * here.
     */
    public String getPPVersion(String sAppId) {
        String sPPVersion = null;
        Cursor cursor = null;
        ICspDatabase mDataBase =
                getDB(CspDbConfig.getPrimaryDBForTable(TABLE_APP_ID));
        try {
            if (mDataBase.openDB(context, true)) {
                String[] selectionArgs = {sAppId};
                cursor = mDataBase.getCursor(szAppIdGetPPVersion, selectionArgs);
                if (cursor.moveToFirst()) {
                    sPPVersion = cursor.getString(0);
                }
            }
        } catch (Exception e) {
            Tracer.e(TAG, "Exception in getPPVersion : " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            mDataBase.closeDB();
        }

        return sPPVersion;
    }

    /**
     * @param sAppId    app Id
     * @param sAppState app state value
     */
    public boolean store(String sAppId, String sAppState) {
        long rowAffected = 0L;

        ICspDatabase mDataBase =
                getDB(CspDbConfig.getPrimaryDBForTable(TABLE_APP_ID));
        // The lock is taken before opening, so open, write and close run as one unit among
        // writers.
        lock.lock();
        try {
            if (mDataBase.openDB(context, true)) {
                ContentValues values = getContentValues();
                values.put(COLUMN_APP_ID, sAppId);
                values.put(COLUMN_STATE, sAppState);
                // Update first; a new row is inserted only when nothing changed, with empty
                // metering data so that column is filled. Example: a first store("a","1") updates
                // 0 rows and then inserts; a second call updates 1 row. A positive insert result
                // counts as success.
                rowAffected = mDataBase.updateRecord(TABLE_APP_ID, values, "app_id=?",
                        new String[]{sAppId});
                if (rowAffected <= 0L) {
                    values.put(COLUMN_METERING_DATA, "");
                    rowAffected = mDataBase.insertRecord(TABLE_APP_ID, values);
                }

                // Returning here still runs finally, so the database is closed and the lock
                // released.
                return rowAffected > 0L;
            }
        } catch (Exception e) {
            Tracer.e(TAG, "Exception in Store : " + e.getMessage());
        } finally {
            mDataBase.closeDB();
            lock.unlock();
        }
        // Reached when openDB fails or an exception was logged.
        return false;
    }

    public boolean storePPVersion(String sAppId, String sPPMetingVersion) {
        long rowAffected = 0L;

        ICspDatabase mDataBase =
                getDB(CspDbConfig.getPrimaryDBForTable(TABLE_APP_ID));
        lock.lock();
        try {
            if (mDataBase.openDB(context, true)) {
                ContentValues values = getContentValues();
                values.put(COLUMN_APP_ID, sAppId);
                values.put(COLUMN_METERING_DATA, sPPMetingVersion);
                rowAffected = mDataBase.updateRecord(TABLE_APP_ID, values, "app_id=?",
                        new String[]{sAppId});
                // Mirrors store: when no row exists, the insert sets state to "0", which matches
                // the default of get(String).
                if (rowAffected <= 0L) {
                    values.put(COLUMN_STATE, "0");
                    rowAffected = mDataBase.insertRecord(TABLE_APP_ID, values);
                }
                return rowAffected > 0L;
            }
        } catch (Exception e) {
            Tracer.e(TAG, "Exception in storePPVersion : " + e.getMessage());
        } finally {
            mDataBase.closeDB();
            lock.unlock();
        }

        return false;
    }
}
