/*
 * Persists a list of strings as rows of one table, each keyed by a fresh random UUID, and reads
 * back or deletes all rows. Every method gets the table's primary database through the factory,
 * opens it, does its work and closes it in a finally block. Each call is therefore a
 * self-contained open-close cycle.
 */
package com.zenrivio.csp.internal.base.telemetry;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrivio.csp.internal.base.database.CspDbConfig;
import com.zenrivio.csp.internal.base.database.CspDbFactory;
import com.zenrivio.csp.internal.base.database.DBCategory;
import com.zenrivio.csp.internal.base.database.ICspDatabase;
import com.zenrivio.csp.libs.logger.Tracer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

// table schema = id + value

public class CspTelemetryStore {
	private static final String TAG = CspTelemetryStore.class.getSimpleName();
    private static final String TABLE_NAME = "tb_telemetrystore";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_JSON_VALUE = "jsonvalue";
    private Context mContext;
    private static final ReentrantLock lock = new ReentrantLock(true);


   	public CspTelemetryStore(Context context) 
   	{
   		mContext = context;
   	}

    public void clear()
    {
        // closeDB in the finally block runs even when openDB fails and the method returns early.
        ICspDatabase database = getDB(CspDbConfig.getPrimaryDBForTable(TABLE_NAME));
        try {
            if(!database.openDB(mContext, false)) {
                Tracer.e(TAG, "Failed to open database while clear");
                return;
            }
            // No selection or arguments are passed, so no row filter is applied.
            database.deleteRecord(TABLE_NAME, null, null);
          } catch (Exception e) {
            Tracer.e(TAG , "Exception in clear : " + e.getMessage());
        } finally {
            database.closeDB();
        }
        return;
    }

    /**
     * Returns null, not an empty list, when the database cannot be opened, the table has no rows,
     * or an exception is caught. Only the value column (index 1) is collected; the selected id is
     * ignored.
     */
    public ArrayList<String> get()
    {
        ArrayList<String> result = null;
        Cursor cursor =null;
        ICspDatabase database = getDB(CspDbConfig.getPrimaryDBForTable(TABLE_NAME));
        try {
            if(!database.openDB(mContext, false)) {
                Tracer.e(TAG, "Failed to open report database while retrieving");
                return result;
            }

            // run the query and get the cursor here.
            cursor = database.getCursor("select " + COLUMN_ID + "," + COLUMN_JSON_VALUE + "  from "+ TABLE_NAME + " ", null);
            if (cursor.moveToFirst()) {
                result = new ArrayList<>();
                do {
                    result.add(cursor.getString(1));
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            Tracer.e(TAG , "Exception in get : " + e.getMessage());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
            database.closeDB();
        }
        return result;
    }
	
	/**
	 * A null list returns false without opening the database, while an empty list opens and closes
	 * it and returns true. Insertion stops at the first negative id and returns false; rows
	 * inserted earlier in the same call are not removed here.
	 */
	public boolean store(ArrayList<String> items) 
    {
        ICspDatabase database = getDB(CspDbConfig.getPrimaryDBForTable(TABLE_NAME));
        boolean result = false;

        if (items == null) {
            Tracer.e(TAG,"items was null in store method");
            return result;
        }

        try {
            if (!database.openDB(mContext, false)) {
                Tracer.e(TAG, "Unable to open ReportDatabase");
                return result;
            }

            // insert it into database
            for (String item : items) {
                ContentValues reportData = getContentValues();
                // A new UUID per row keeps ids distinct even when the same string is stored twice.
                reportData.put(COLUMN_ID, UUID.randomUUID().toString());
                reportData.put(COLUMN_JSON_VALUE, item);
                long id = database.insertRecord(TABLE_NAME,reportData);

                if (id < 0) {
                    return result;
                }
            }
            result = true;
        } catch (Exception e) {
            Tracer.e(TAG , "Exception in Store : " + e.getMessage());
        } finally {
            database.closeDB();
        }

        return result;
    }

    /**
     * Returns a new object on each call, so every row's values start empty.
     */
    public ContentValues getContentValues() {
        return new ContentValues();
    }

    public  ICspDatabase getDB(DBCategory category)
    {
        return CspDbFactory.getInstance().getDB(category);
    }

}
