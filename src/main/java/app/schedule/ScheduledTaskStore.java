/*
 * Reads and writes scheduled tasks as rows of tbl_schedule, one per uri, with the trigger and
 * reminder stored as serialized blobs beside times and counters. loadAll fills a map from every
 * row, and saveTimes rewrites only the time and counter columns of an existing row. Each call
 * opens the database through ScheduleDbHelper and closes it before returning.
 */
package app.schedule;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenrivio.android.debug.CompositeLogTree;
import com.zenrivio.android.utils.ObjectSerializer;
import com.zenrivio.schedule.ScheduleReminder;
import com.zenrivio.schedule.ScheduleTrigger;

import java.util.Map;

/**
 * Persists scheduled tasks in a SQLite database.
 */
public final class ScheduledTaskStore {

  public final SQLiteOpenHelper dbHelper;

  public ScheduledTaskStore(Context context) {
    dbHelper = new ScheduleDbHelper(context);
  }

  public void loadAll(Map<String, ScheduleTask> tasks) {
    final SQLiteDatabase db = dbHelper.getReadableDatabase();

    Cursor c = null;

    try {
      // Columns come back in the order of the columns array, which the indexes 0 to 6 below rely
      // on.
      c = db.query(TBL_NAME, columns, null, null, null, null, null);

      while (c.moveToNext()) {
        // A row that fails to deserialize is logged and skipped while the rest still load.
        try {
          ScheduleTask task = new ScheduleTask(c.getString(0), // uri
                  (ScheduleTrigger) ObjectSerializer.deserialize(c.getBlob(1)),
                  (ScheduleReminder) ObjectSerializer.deserialize(c.getBlob(2)),
                  c.getLong(3), c.getLong(4), c.getInt(5), c.getInt(6));

          tasks.put(task.uri, task);
        } catch (Exception e) {
          CompositeLogTree.INSTANCE.debugWithThrowable(TAG, e, "load() - cursor");
        }
      }
    } catch (Exception e) {
      CompositeLogTree.INSTANCE.debugWithThrowable(TAG, e, "load()");
    } finally {
      if (c != null) {
        c.close();
      }

      // Closed even when the query fails, so each call does its own open and close.
      db.close();
    }
  }

  /**
   * Only updates: a task with no row leaves the table unchanged, and the trigger and reminder
   * blobs are not rewritten here.
   */
  public void saveTimes(ScheduleTask st) {
    SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();

    try {
      ContentValues values = new ContentValues();
      values.put("previous_time", st.previousFireTime);
      values.put("next_time", st.nextTriggerTime);
      values.put("fire_count", st.fireCount);
      values.put("postponed_count", st.postponedCount);

      writableDatabase.update(TBL_NAME, values,"uri = ?", new String[] { st.uri });
    } catch (Exception e) {
      CompositeLogTree.INSTANCE.debugWithThrowable(TAG, e, "updateTime(" + st + ")");
    } finally {
      writableDatabase.close();
    }
  }

  public static final class ScheduleDbHelper extends SQLiteOpenHelper {
    public ScheduleDbHelper(Context context) {
      super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      // Column order matches the columns array that loadAll reads by position.
      db.execSQL("CREATE TABLE " + TBL_NAME + " ("
              + "uri TEXT NOT NULL PRIMARY KEY, "
              + "trigger BLOB NOT NULL, "
              + "reminder BLOB NOT NULL, "
              + "previous_time BIGINT NOT NULL, "
              + "next_time BIGINT NOT NULL, "
              + "fire_count INTEGER NOT NULL, "
              + "postponed_count INTEGER NOT NULL"
              + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
    }
  }
  
  private static final String TAG = "ScheduledTaskStore";

  private static final String DB_NAME = "schedule.db";
  private static final String TBL_NAME = "tbl_schedule";
  private static final int DB_VERSION = 1;

  public static final String[] columns = {
    "uri", "trigger", "reminder", "previous_time", "next_time",
    "fire_count", "postponed_count"
  };
}
