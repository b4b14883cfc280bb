/*
 * Keeps per-application enrollment data in the tb_appData table, one row per app id. The data
 * column is encrypted through EncryptionManager on every write and decrypted on every read. Each
 * public method gets the primary database for its table from CspDbFactory, opens it, runs one
 * query or write, and closes it in a finally block, so no connection is held between calls. Writes
 * also stamp lastUpdateTime, which getLastUpdateTime later parses back as numbers. Failures are
 * logged and turned into false, null, or an empty or partial result rather than thrown, except in
 * encryptDataOnUpgrade.
 */
package com.zenrivio.csp.internal.base.enrollment.context;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrivio.csp.internal.base.database.CspDbConfig;
import com.zenrivio.csp.internal.base.database.CspDbFactory;
import com.zenrivio.csp.internal.base.database.DBCategory;
import com.zenrivio.csp.internal.base.database.ICspDatabase;
import com.zenrivio.csp.internal.base.encryption.EncryptionManager;
import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.internal.base.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CspEnrollmentDataStore
{
	private static final String COLUMN_DATA = "data";
	private static final String COLUMN_APP_ID = "appid";
	private static final String COLUMN_LAST_UPDATE_TIME = "lastUpdateTime";
	private static final String TABLE_APP_DATA = "tb_appData";
	private static final String TABLE_APPREGISTRATION = "tb_appregistration";
	/**
	 * Selects only the encrypted data column for one app id; shared by isExisting and get(String).
	 */
	private final String szEnrollmentDataGet ="SELECT data from " + TABLE_APP_DATA + " WHERE " + COLUMN_APP_ID +"=?";
	private static final String szGetChannelsToToken ="SELECT channelname, token, appid  from "+ TABLE_APPREGISTRATION;
	private static final String TAG = CspEnrollmentDataStore.class.getSimpleName();
	private Context mContext;

	public CspEnrollmentDataStore(Context context)
	{
		mContext = context;
	}

	/**
	 * Reports whether a row for appId exists; expects db to be already open, since it runs the
	 * query without opening or closing the database.
	 */
	private boolean isExisting(ICspDatabase db, String appId)
	{
		Cursor cursor = db.getCursor(szEnrollmentDataGet, new String[] {appId});
		try {
		if (cursor.moveToFirst())
		{
			cursor.close();
			return true;
		}
		} finally {
			if (cursor!= null && !cursor.isClosed())
				cursor.close();
		}
		return false;
	}

	/**
	 * Returns a fresh empty ContentValues on each call for store to fill, so values from one write
	 * never carry into the next.
	 */
	public ContentValues getContentValues()
	{
		ContentValues val = new ContentValues();
		return val;
	}

	public ICspDatabase getDB(DBCategory dbCategory)
	{
		return CspDbFactory.getInstance().getDB(dbCategory);
	}

	/**
	 * Builds an app id to decrypted data map over every row of tb_appData. Returns null when the
	 * database cannot be opened, and on an exception mid-read returns whatever rows were added
	 * before it.
	 */
	public HashMap<String, String> get()
	{
		ICspDatabase db = getDB(CspDbConfig.getPrimaryDBForTable(TABLE_APP_DATA));
		String Selection = "SELECT " +COLUMN_APP_ID  + ", " +COLUMN_DATA  + " from " + TABLE_APP_DATA;
		Cursor cursor = null;
		HashMap<String, String> map = new HashMap<String, String>();
		try
		{
			if (db.openDB(mContext, true))
			{
				cursor = db.getCursor(Selection,null);
				if (cursor.moveToFirst())
				{
					do
					{
						String appId = cursor.getString(0);
						String data = cursor.getString(1);
						map.put(appId, EncryptionManager.decrypt(mContext,data));
					}
					while (cursor.moveToNext());
				}
			}
			else
			{
				map = null;
			}
		}
		catch (Exception e)
		{
			Tracer.e(TAG, "Exception in CspEnrollmentDataStore get : " + e.getMessage());
		}
		finally
		{
			if (cursor!= null && !cursor.isClosed()) cursor.close();
			db.closeDB();
		}
		return map;
	}

	public boolean store(String appId, String data)
	{
		return store(appId, data, false);
	}

	/**
	 * When ignoreReplaceExisting is true the row is written with replaceRecord; otherwise
	 * isExisting decides between an update keyed on appid and an insert. A result of zero or less,
	 * a failed open or any exception yields false.
	 */
	public boolean store(String appId, String data,  boolean ignoreReplaceExisting)
	{
		ICspDatabase db = getDB(CspDbConfig.getPrimaryDBForTable(TABLE_APP_DATA));

		long retVal = -1;
		try
		{
			if (db.openDB(mContext, true))
			{
				ContentValues values = getContentValues();
				values.put(COLUMN_APP_ID, appId);
				values.put(COLUMN_DATA, EncryptionManager.encrypt(mContext,data));
				// The time is stored as a decimal string; getLastUpdateTime relies on this to
				// parse it with Long.valueOf.
				values.put(COLUMN_LAST_UPDATE_TIME, String.valueOf(DeviceUtils.getCurrentTime()));
				
				if (ignoreReplaceExisting)
				{
					retVal = db.replaceRecord(TABLE_APP_DATA, values);
				}
				else
				{
					// Runs on the already-open db before the write, so the existence check and the
					// write use the same connection.
					if (isExisting(db, appId))
					{
						retVal = db.updateRecord(TABLE_APP_DATA, values, COLUMN_APP_ID +"=?", new String[] {appId});		
					}
					else
					{
						retVal = db.insertRecord(TABLE_APP_DATA, values);	
					}
				}
				if (retVal <=0)
				{
					return false;
				}
			}
			else
			{
				return false;
			}
		}
		catch (Exception e)
		{
			Tracer.e(TAG, "Exception in Store : " + e.getMessage());
			return false;
		}
		finally
		{
			db.closeDB();
		}
		return true;
	}

	/**
	 * Returns the decrypted data for one app id, or null when no row matches, the database does
	 * not open, or an exception occurs; only the first matching row is read.
	 */
	public String get(String appId)
	{
		ICspDatabase db = getDB(CspDbConfig.getPrimaryDBForTable(TABLE_APP_DATA));
		Cursor cursor = null;
		String serializedEnrolledData = null;
		try
		{
			if (db.openDB(mContext, true))
			{
				cursor = db.getCursor(szEnrollmentDataGet, new String[] {appId});
				if (cursor.moveToFirst())
				{
					serializedEnrolledData = cursor.getString(0);
					serializedEnrolledData = EncryptionManager.decrypt(mContext,serializedEnrolledData);
				}
			}
		}
		catch (Exception e)
		{
			Tracer.e(TAG, "Exception in CspEnrollmentDataStore get : " + e.getMessage());
		}
		finally
		{
			if (cursor!= null && !cursor.isClosed()) cursor.close();
			db.closeDB();
		}
		return serializedEnrolledData;
	}

	/**
	 * Maps channelname (column 0) to token (column 1) for each row of tb_appregistration; if a
	 * channel name repeats, the later row's token replaces the earlier one. Returns an empty map
	 * on open failure and keeps the rows read before an exception.
	 */
	public HashMap<String, String> getRegisteredChannels() {
		ICspDatabase db = getDB(CspDbConfig
				.getPrimaryDBForTable(TABLE_APPREGISTRATION));

		HashMap<String, String> channelTokenMap = new HashMap<String, String>();

		Cursor cursor = null;
		try {
			if (db.openDB(mContext, true)) {
				cursor = db.getCursor(szGetChannelsToToken,
						null);
				if (cursor.moveToFirst()) {
					do {
						channelTokenMap.put(cursor.getString(0),
								cursor.getString(1));
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			Tracer.e(TAG, "Exception in Store : " + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			db.closeDB();
		}
		return channelTokenMap;
	}

	public boolean delete(String appId)
	{
		ICspDatabase db = getDB(CspDbConfig.getPrimaryDBForTable(TABLE_APP_DATA));


		long retVal = -1;
		try
		{
			if (db.openDB(mContext, true))
			{
				// Deleting zero rows, as when appId has no row, returns false just like a failed
				// open.
				retVal = db.deleteRecord(TABLE_APP_DATA, COLUMN_APP_ID +" =?", new String[] {appId});
				if (retVal <= 0)
				{
					return false;
				}
			}
			else
			{
				return false;
			}
		}
		catch (Exception e)
		{
			Tracer.e(TAG, "Exception in delete : " + e.getMessage());
			return false;
		}
		finally
		{
			db.closeDB();
		}
		return true;
	}


	/**
	 * Returns one timestamp per row in cursor order, or null if the database fails to open or any
	 * value cannot be parsed as a long, for example an empty string.
	 */
	public ArrayList<Long> getLastUpdateTime()
	{
		ICspDatabase db = getDB(CspDbConfig.getPrimaryDBForTable(TABLE_APP_DATA));

		String Selection = "SELECT " + COLUMN_LAST_UPDATE_TIME  + " FROM " + TABLE_APP_DATA;
		Cursor cursor = null;
		ArrayList<Long> lastUpdateTimeList = new ArrayList<Long>();
		
		try
		{
			if (db.openDB(mContext, true))
			{
				cursor = db.getCursor(Selection,null);
				if (cursor.moveToFirst())
				{
					do
					{
						lastUpdateTimeList.add(Long.valueOf(cursor.getString(0)));
					}
					while (cursor.moveToNext());
				}
			}
			else
				lastUpdateTimeList=null;
		}
		catch (Exception e)
		{
			Tracer.e(TAG, "Exception in CspEnrollmentDataStore GetLastUpdateTime : " + e.getMessage());
			lastUpdateTimeList=null;
		}
		finally
		{
			if (cursor!= null && !cursor.isClosed()) cursor.close();
			db.closeDB();
		}
 
		return lastUpdateTimeList;
	}

	/**
	 * Lists the appid of each row as read, with no de-duplication here; an open failure or
	 * exception yields an empty or partial list rather than null.
	 */
	public ArrayList<String> getUniqueAppIds()
	{
		ArrayList<String> uniqueAppIds = new ArrayList<String>();		
		ICspDatabase db = getDB(CspDbConfig.getPrimaryDBForTable(TABLE_APP_DATA));
		String Selection = "SELECT " +COLUMN_APP_ID  + " from " + TABLE_APP_DATA;
		Cursor cursor = null;
		try
		{
			if (db.openDB(mContext, true))
			{
				cursor = db.getCursor(Selection,null);
				if (cursor.moveToFirst())
				{
					do
					{
						String appId = cursor.getString(0);
						uniqueAppIds.add(appId);
					}
					while (cursor.moveToNext());
				}
			}
		}
		catch (Exception e)
		{
			Tracer.e(TAG, "Exception in CspEnrollmentDataStore getUniqueAppIds : " + e.getMessage());
		}
		finally
		{
			if (cursor!= null && !cursor.isClosed()) cursor.close();
			db.closeDB();
		}
		return uniqueAppIds;
	}

	/**
	 * Re-encrypts every stored data value. get() supplies all rows already decrypted, then each is
	 * encrypted again with the extra true argument and written back by appid, leaving
	 * lastUpdateTime unchanged. Exceptions propagate to the caller.
	 */
	public void encryptDataOnUpgrade() throws Exception
	{
		Tracer.d(TAG,"Encrypting CspEnrollmentDataStore");
		ICspDatabase db = getDB(CspDbConfig.getPrimaryDBForTable(TABLE_APP_DATA));
		if (db.openDB(mContext, true))
		{
			try {
			HashMap<String,String> map =get();
			for(Map.Entry<String, String> entry : map.entrySet())
			{
				String appId = entry.getKey();
				String value = entry.getValue();

				ContentValues values = new ContentValues();
				String encryptedData = EncryptionManager.encrypt(mContext,value,true);
				values.put(COLUMN_DATA, encryptedData);
				long updateCount = db.updateRecord(TABLE_APP_DATA, values,COLUMN_APP_ID + " = ?", new String[]{appId});
				Tracer.d(TAG, "Affected rows = " +updateCount);

			}
			} finally {
				db.closeDB();
			}
		}
	}
}
