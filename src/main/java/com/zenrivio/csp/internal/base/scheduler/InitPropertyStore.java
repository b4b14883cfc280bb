/*
 * Stores and reads named string properties in one database table, where each row holds a name, a
 * value and a last-updated time. get, getAll and set each resolve the table's primary database
 * through getDB, open it, run one query or write, and close it again in a finally block, so no
 * connection stays open between calls. Writes go through a class-wide fair lock, so set calls are
 * serialized across every instance; reads take no lock. set works as an upsert: it updates by name
 * first and inserts only when the update changed no rows.
 */
package com.zenrivio.csp.internal.base.scheduler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrivio.csp.internal.base.database.CspDbConfig;
import com.zenrivio.csp.internal.base.database.CspDbFactory;
import com.zenrivio.csp.internal.base.database.DBCategory;
import com.zenrivio.csp.internal.base.database.ICspDatabase;
import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.internal.base.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class InitPropertyStore {
    private static final String TAG = InitPropertyStore.class.getSimpleName();
    private static final String TABLE_INIT_PROPERTIES = "tb_initproperties";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_VALUE = "value";
    private static final String COLUMN_LAST_UPDATED = "lastupdated";
    /**
     * The single placeholder is bound to the key passed to get.
     */
    private static final String szQuery = "select value from tb_initproperties where name=?";
    private static final String szQueryAll = "select value from tb_initproperties";
    /**
     * Static, so one lock is shared by all instances; the fair flag makes waiting writers acquire
     * it in arrival order.
     */
    private static final ReentrantLock lock = new ReentrantLock(true);
    private Context mContext;

    public InitPropertyStore(Context context) {
        mContext = context;
    }

    /**
     * Returns the first matching row's value, or null when the key is absent, the database fails
     * to open, or an exception is thrown and logged.
     */
    public String get(String key) {
        ICspDatabase db = getDB(CspDbConfig.getPrimaryDBForTable(TABLE_INIT_PROPERTIES));
        Cursor cursor = null;
        String ret = null;

        try {
            if (db.openDB(mContext, true)) {
                cursor = db.getCursor(szQuery, new String[]{key});
                if (cursor.moveToFirst()) {
                    ret = cursor.getString(0);
                }
                return ret;
            }
        } catch (Exception ex) {
            Tracer.e(TAG, "Exception in get : " + ex.getMessage());
        } finally {
            // The finally block also runs after the early return, closing the cursor before the
            // database.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            db.closeDB();
        }

        return ret;
    }

    /**
     * Returns only the value column, in cursor order; the result is null rather than an empty list
     * when the table has no rows or the database does not open.
     */
    public ArrayList<String> getAll() {
        ICspDatabase db = getDB(CspDbConfig.getPrimaryDBForTable(TABLE_INIT_PROPERTIES));
        Cursor cursor = null;
        ArrayList<String> arrList = null;
        try {
            if (db.openDB(mContext, true)) {
                cursor = db.getCursor(szQueryAll, null);
                if (cursor.moveToFirst()) {
                    // The list is created only once at least one row exists.
                    arrList = new ArrayList<String>();

                    do {
                        arrList.add(cursor.getString(0));
                    }
                    while (cursor.moveToNext());
                }
                return arrList;
            }
        } catch (Exception ex) {
            Tracer.e(TAG, "Exception in get : " + ex.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            db.closeDB();
        }

        return arrList;
    }

    /**
     * A fresh ContentValues is built for each write, so fields put by one set call never carry
     * into the next.
     */
    public ContentValues getContentValues() {
        return new ContentValues();
    }

    public ICspDatabase getDB(DBCategory dbCategory) {
        return CspDbFactory.getInstance().getDB(dbCategory);
    }

    public boolean set(String key, String value) {
        ICspDatabase db = getDB(CspDbConfig.getPrimaryDBForTable(TABLE_INIT_PROPERTIES));
        long lngVal = 0;

        // The lock is taken before the try, and the nested finally below releases it even if
        // closeDB throws.
        lock.lock();

        try {
            if (db.openDB(mContext, true)) {
                ContentValues values = getContentValues();
                values.put(COLUMN_VALUE, value);
                values.put(COLUMN_LAST_UPDATED, String.valueOf(DeviceUtils.getCurrentTime()));

                // The update touches only value and lastupdated, so an existing row keeps its
                // name.
                lngVal = db.updateRecord(TABLE_INIT_PROPERTIES, values, COLUMN_NAME + " = ?", new String[]{key});

                // For a new key the update changes 0 rows, so the name is added and the same
                // values are inserted as a new row; true is returned only if that insert reports a
                // positive result.
                if (lngVal <= 0) {
                    values.put(COLUMN_NAME, key);
                    lngVal = db.insertRecord(TABLE_INIT_PROPERTIES, values);
                }

                if (lngVal > 0) {
                    return true;
                }
                return false;
            }
        } catch (Exception ex) {
            Tracer.e(TAG, "Exception in set : " + ex.getMessage());
        } finally {
            try {
                db.closeDB();
            } finally {
                lock.unlock();
            }
        }

        return false;
    }
}
