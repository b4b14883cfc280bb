/*
 * Stores Wi-Fi timeline entries in one SQLite table behind a process-wide SQLiteOpenHelper
 * singleton. insertItem writes an entry and writes the new row id back into the item,
 * updateEndTime closes an entry later, getLogsSince reads entries that reach into a time window,
 * and deleteLogsOlderThan prunes rows while sparing one. Every read goes through query, which maps
 * columns by position. Booleans are stored as the integers 0 or 1.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.tornevex.WifiSecurityLogItem;

/**
 * The Wi-Fi security timeline, one row per WifiSecurityLogItem, in wifi_logs.db.
 */
public class WifiLogRepository extends SQLiteOpenHelper {
    private static final String TABLE = "wifi_logs";
    /**
     * volatile so that the double-checked locking in getInstance hands out a fully built helper.
     */
    private static volatile WifiLogRepository instance;

    private WifiLogRepository(Context context) {
        // Schema version 1. onUpgrade is empty, so raising this number would leave the existing
        // table as it is.
        super(context, "wifi_logs.db", null, 1);
    }

    public static WifiLogRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (WifiLogRepository.class) {
                if (instance == null) {
                    instance = new WifiLogRepository(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order is what query reads by index 0 to 8, so adding or moving a column
        // means changing both.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT, dummy_name TEXT,"
                + " start_time INTEGER, end_time INTEGER, protected INTEGER, trusted INTEGER, connected INTEGER, vpn_change INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the new row id, -1 on failure.
     */
    public long insertItem(WifiSecurityLogItem item) {
        ContentValues values = new ContentValues();
        values.put("ssid", item.ssidName);
        values.put("dummy_name", item.dummyName);
        values.put("start_time", item.startTime);
        values.put("end_time", item.endTime);
        values.put("protected", item.isProtected ? 1 : 0);
        values.put("trusted", item.isTrusted ? 1 : 0);
        values.put("connected", item.isConnected ? 1 : 0);
        values.put("vpn_change", item.isFromVpnStateChange ? 1 : 0);
        // insert returns -1 when SQLite rejects the row, and the item then carries -1 as its
        // rowId.
        long id = getWritableDatabase().insert(TABLE, null, values);
        item.rowId = id;
        return id;
    }

    public WifiSecurityLogItem getItem(long id) {
        // Ids are unique, so at most one row comes back; an unknown id gives null.
        ArrayList<WifiSecurityLogItem> items = query("_id = ?", String.valueOf(id));
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * Returns the number of rows changed.
     */
    public long updateEndTime(long id, long endTime) {
        ContentValues values = new ContentValues();
        values.put("end_time", endTime);
        // A result of zero means no row has that id.
        return getWritableDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Rows still open or ending at or after time, oldest first.
     */
    public ArrayList<WifiSecurityLogItem> getLogsSince(long time) {
        // The bound text argument takes numeric affinity against the INTEGER column, so the
        // comparison is numeric. For example, time = 1000 returns rows ending at 1000 or later,
        // plus open rows.
        return query("end_time = -1 OR end_time >= ?", String.valueOf(time));
    }

    /**
     * Deletes rows that started before time, except the row keepId.
     */
    public int deleteLogsOlderThan(long time, long keepId) {
        // A keepId that matches no row, such as -1 (AUTOINCREMENT ids start at 1), deletes every
        // row that started before time.
        return getWritableDatabase().delete(TABLE, "start_time < ? AND _id != ?",
                new String[]{String.valueOf(time), String.valueOf(keepId)});
    }

    private ArrayList<WifiSecurityLogItem> query(String where, String arg) {
        ArrayList<WifiSecurityLogItem> items = new ArrayList<>();
        // Rows are sorted oldest first, with ties broken by id; try-with-resources closes the
        // cursor even if mapping throws.
        try (Cursor c = getReadableDatabase().query(TABLE, null, where, new String[]{arg}, null, null, "start_time ASC, _id ASC")) {
            while (c.moveToNext()) {
                WifiSecurityLogItem item = new WifiSecurityLogItem();
                item.rowId = c.getLong(0);
                item.ssidName = c.getString(1);
                item.dummyName = c.getString(2);
                item.startTime = c.getLong(3);
                item.endTime = c.getLong(4);
                item.isProtected = c.getInt(5) != 0;
                item.isTrusted = c.getInt(6) != 0;
                item.isConnected = c.getInt(7) != 0;
                item.isFromVpnStateChange = c.getInt(8) != 0;
                items.add(item);
            }
        }
        return items;
    }
}
