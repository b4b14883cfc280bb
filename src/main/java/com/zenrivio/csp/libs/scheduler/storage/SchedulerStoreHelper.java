package com.zenrivio.csp.libs.scheduler.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenrivio.csp.libs.database.IDbInitializer;
import com.zenrivio.csp.libs.database.internal.CspDBFactory;
import com.zenrivio.csp.libs.database.internal.CspDBHandler;
import com.zenrivio.csp.libs.logger.Tracer;

/**
 * implements IDbInitializer to create tables required by the scheduler
 * @see IDbInitializer
 *
 */
public class SchedulerStoreHelper implements IDbInitializer {
	private static final String TAG = SchedulerStoreHelper.class.getSimpleName();

    private static final String DB_NAME = "scheduler.db";
    // DB version 2,added new column last_execution_status in  table tb_tasks
	private static final int DB_VERSION = 2;
    private Context mContext;
    CspDBHandler cspDBHandler;

    /**
     * The create statements already include last_execution_status, so new databases start at
     * version 2. onUpgrade adds the column only to existing version 1 databases.
     */
    private static final String[] sqlQueries = {
            "CREATE TABLE 'tb_tasks' ( 'task_id' INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,'task_name' TEXT, 'task_group_id' INTEGER, 'is_active' TEXT,'intent_filter' TEXT, 'last_execution_time' TEXT, 'last_execution_status' TEXT)",
            "CREATE TABLE 'tb_registered_groups' ( 'group_id' INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,'name' TEXT, 'is_active' TEXT)" };

    /**
     * creates CspDBHandler object
     *
     * @param context application context
     */
    SchedulerStoreHelper(Context context) {
        mContext = context.getApplicationContext();
        try {
            // If this throws, cspDBHandler stays null and only the message is logged.
            cspDBHandler = CspDBFactory.getDbHandler(context, DB_NAME, this);
        } catch (Exception e) {
            Tracer.e(TAG, e.getMessage());
        }
    }

    /**
     * returns all create table queries required by the scheduler
     */
    @Override
    public String[] getSqlQueries() {
        return sqlQueries;
    }

    /**
     * Method to add new column last_execution_status.
     */
	@Override
	public void onUpgrade(SQLiteDatabase db, int currentDbVersion, int newDbVersion) {
		Tracer.d(TAG, "On upgrade of scheduler db :oldVersion =" + currentDbVersion + ":new version=" + newDbVersion);

		// Runs by target version only. Raising DB_VERSION needs a matching case here; any other
		// newDbVersion runs no statements.
		switch (newDbVersion) {
			case 2:
				db.execSQL("ALTER TABLE " + "tb_tasks" + " add column 'last_execution_status' text");
				break;
		}
	}

    @Override
    public int getDbVersion() {
        return DB_VERSION;
    }

}
