package com.zenrivio.csp.libs.scheduler.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.libs.scheduler.AbstractTask;
import com.zenrivio.csp.libs.scheduler.utils.DeviceUtils;

import java.util.HashMap;

/**
 * Implements interface to fetch and save information related to the scheduler
 * tasks in its data store
 *
 */
public class SchedulerStore extends SchedulerStoreHelper {
	/**
	 * Looks up first and inserts only when no row matches, so repeated calls with the same name
	 * and group return the existing id instead of adding another row.
	 */
	private static final String TAG = SchedulerStore.class.getSimpleName();

    // table names
    private static final String TABLE_GROUPS = "tb_registered_groups";
    private static final String TABLE_TASKS = "tb_tasks";

    // columns
    private static final String COLUMN_GROUP_ID = "group_id";
    private static final String COLUMN_GROUP_NAME = "name";
    private static final String COLUMN_TASK_ID = "task_id";
    private static final String COLUMN_TASK_GROUP_ID = "task_group_id";
    private static final String COLUMN_TASK_NAME = "task_name";
    private static final String COLUMN_TASK_IS_ACTIVE = "is_active";
    private static final String COLUMN_TASK_INTENT_FILTER = "intent_filter";
	private static final String COLUMN_TASK_LAST_EXECUTED_TIME = "last_execution_time";
	private static final String COLUMN_TASK_LAST_EXECUTED_STATUS = "last_execution_status";

	// queries
    private final static String queryGetGroupId = "SELECT " + COLUMN_GROUP_ID
            + " FROM " + TABLE_GROUPS + " WHERE " + COLUMN_GROUP_NAME + "=?";

    private final static String queryGetTaskId = "SELECT " + COLUMN_TASK_ID + " FROM " + TABLE_TASKS
            + " WHERE " + COLUMN_TASK_NAME + " =?"
            + " AND " + COLUMN_TASK_GROUP_ID + " =?";

    private final static String queryGetIntentFilter = "SELECT " + COLUMN_TASK_INTENT_FILTER + " FROM " + TABLE_TASKS
            + " WHERE " + COLUMN_TASK_ID + "=?";
	private final static String queryGetTaskDetails = "SELECT " + COLUMN_TASK_NAME + "," + COLUMN_TASK_INTENT_FILTER + " FROM " + TABLE_TASKS
			+ " WHERE " + COLUMN_TASK_ID + "=?";

    /**
     * @param context application context
     */
    public SchedulerStore(Context context) {
        super(context);
    }

    /**
     * Gets the task id associated with the given name and group id.
     * if fail to get the taskid, add the task to db and returns the associated
     * record's task id
     *
     * @param taskName
     * @param groupId
     * @return int the task id associated with the task entry; else -1
     */
    public int getTaskId(String taskName, int groupId) {
        // getTaskIdFromDb opens and closes the database itself, so it must be opened again here
        // before the insert.
        int taskId = getTaskIdFromDb(taskName, groupId);
        if (taskId == -1) {
            if (!cspDBHandler.openDB()) {
                Tracer.e(TAG, "Open db failed in getTaskId()");
                return taskId;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_TASK_NAME, taskName);
            contentValues.put(COLUMN_TASK_GROUP_ID, groupId);
            // Stored as the text "true" because is_active is a TEXT column.
            contentValues.put(COLUMN_TASK_IS_ACTIVE, "true");
            cspDBHandler.insertRecord(TABLE_TASKS, contentValues);
            // Reads the id back after the insert; it stays -1 if no matching row can be found.
            taskId = getTaskIdFromDb(taskName, groupId);
            cspDBHandler.closeDB();
        }
        return taskId;
    }

    /**
     * Gets the task id from Table_task where task name ,group id match with given value
     * @param taskName
     * @param groupId
     * @return database Task id
     */
    public int getTaskIdFromDb(String taskName, int groupId ){
    	int taskId = -1;
    	if (!cspDBHandler.openDB()) {
            Tracer.e(TAG, "open db failed in getTaskIdFromDb()");
            return -1;
        }
    	// The selection args are bound in query order: task name first, then group id as a string.
    	Cursor cursor = cspDBHandler.getCursor(queryGetTaskId, new String[] { taskName,
                String.valueOf(groupId) });
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first matching row is read; any further rows with the same name and
                // group are ignored.
                taskId = cursor.getInt(cursor.getColumnIndex(COLUMN_TASK_ID));
            }
            cursor.close();
        }
    	cspDBHandler.closeDB();
    	return taskId;
    }
    /**
     * Sets the first intent that is given for the executable class.
     * This will be used to find the executable class if the apk is 
     * uninstalled
     * @param taskId
     * @param intentName
     */
    public void setTaskIntentFilter(int taskId, String intentName)
    {
    	long affectedRow = -1;
    	if (!cspDBHandler.openDB()) {
            Tracer.e(TAG, "open db failed in setTaskIntentFilter()");
            return;
        }
    	String[] whereArgs = {String.valueOf(taskId)};
    	ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_TASK_INTENT_FILTER, intentName);
    	// Matches on task id only; the count logged below shows how many rows were changed.
    	affectedRow = cspDBHandler.updateRecord(TABLE_TASKS, contentValues,
    			COLUMN_TASK_ID + "=?", whereArgs );
    	Tracer.d(TAG, "affectedRows  in setTaskIntentFilter=" +affectedRow );
    	cspDBHandler.closeDB();
    }

	/**
     * Gets the intent name associated with the given task id from database.
     *
     * @param taskId
     * @return String the intent name associated with the given task id; else null
     */
    public String getTaskIntentFilter(int taskId) {
    	String intentName = null;
    	if (!cspDBHandler.openDB()) {
            Tracer.e(TAG, "open db failed in getTaskIntentName()");
            return null;
        }
    	Cursor cursor = cspDBHandler.getCursor(queryGetIntentFilter,
    			new String[]{String.valueOf(taskId)});
    	if(cursor != null) {
    		if (cursor.moveToFirst()) {
    			intentName = cursor.getString(cursor.getColumnIndex(COLUMN_TASK_INTENT_FILTER));
    		}
    		cursor.close();
    	}
    	cspDBHandler.closeDB();
    	return intentName;
    }

	/**
	 * Gets the task & intent filter details , associated with the given task id from database.
	 *
	 * @param taskId
	 * @return HashMap the task details associated with the given task id; null if the db cannot be opened
	 */
	public HashMap<String, String> getTaskDetails(int taskId) {
		// The map is built before the open, so a missing task gives an empty map while a failed
		// open gives null. Callers have to handle both cases.
		HashMap<String, String> taskDetails = new HashMap<>();
		if (!cspDBHandler.openDB()) {
			Tracer.e(TAG, "open db failed in getTaskIntentName()");
			return null;
		}
		Cursor cursor = cspDBHandler.getCursor(queryGetTaskDetails,
				new String[]{String.valueOf(taskId)});
		if(cursor != null) {
			if (cursor.moveToFirst()) {
				// The map keys are the column names intent_filter and task_name.
				taskDetails.put(COLUMN_TASK_INTENT_FILTER,
						cursor.getString(cursor.getColumnIndex(COLUMN_TASK_INTENT_FILTER)));
				taskDetails.put(COLUMN_TASK_NAME,
						cursor.getString(cursor.getColumnIndex(COLUMN_TASK_NAME)));
			}
			cursor.close();
		}
		cspDBHandler.closeDB();
		return taskDetails;
	}

	/**
	 * Updates the last executed time to the current time and stores the
	 * given execution status.
	 * @param taskId
	 */
	public void updateTaskStatus(int taskId, AbstractTask.TaskResult taskStatus) {
		long affectedRow = -1;
		if (!cspDBHandler.openDB()) {
			Tracer.e(TAG, "open db failed in updateTaskStatus()");
			return;
		}
		String[] whereArgs = {String.valueOf(taskId)};
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_TASK_LAST_EXECUTED_TIME, DeviceUtils.getCurrentTime());
		// The status is stored as its toString() text, so taskStatus must not be null.
		contentValues.put(COLUMN_TASK_LAST_EXECUTED_STATUS, taskStatus.toString());
		affectedRow = cspDBHandler.updateRecord(TABLE_TASKS, contentValues,
				COLUMN_TASK_ID + "=?", whereArgs);
		Tracer.d(TAG, "affectedRows in updateTaskStatus=" + affectedRow);
		cspDBHandler.closeDB();
	}

	// DB methods
    /**
     * Gets the module id for the given module name. This id will be used in
     * table tb_tasks
     *
     * @param moduleName
     * @return int the modules id if found; else -1
     */
    public int getModuleId(String moduleName) {
        // One open covers both the lookup and the insert, because getModuleIdFromDb neither opens
        // nor closes the database.
        if (!cspDBHandler.openDB()) {
            Tracer.e(TAG, "Open db failed in getModuleId()");
            return -1;
        }
        // Find or create: an unknown module name gets a new row in tb_registered_groups, and its
        // generated id is returned.
        int grpId = getModuleIdFromDb(moduleName);
        if (grpId == -1) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_GROUP_NAME, moduleName);
            cspDBHandler.insertRecord(TABLE_GROUPS, values);
            grpId = getModuleIdFromDb(moduleName);
        }
        cspDBHandler.closeDB();
        return grpId;
    }

    /**
     * The caller must already have the database open.
     */
    private int getModuleIdFromDb(String moduleName){
    	Cursor cursor = cspDBHandler.getCursor(queryGetGroupId, new String[] { moduleName });
        int grpId = -1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                grpId = cursor.getInt(cursor.getColumnIndex(COLUMN_GROUP_ID));
            }
            cursor.close();
        }
        return grpId;
    }
}
