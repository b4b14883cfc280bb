/*
 * Reads and writes FailedAnalyticsEvent rows in failed_analytics_event_table through the
 * RoomDatabase passed to the constructor. The constructor prepares two reusable statements: an
 * INSERT OR REPLACE adapter and a shared DELETE. insertAll and deleteAll wrap these in a
 * transaction, and getAll maps every row back into an entity. Each public method first asserts
 * that it is not running inside a suspending transaction.
 */
package com.lanrinor.sdk.persistence.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanrinor.sdk.persistence.entity.FailedAnalyticsEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FailedAnalyticsEventDao_Impl implements FailedAnalyticsEventDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<FailedAnalyticsEvent> __insertionAdapterOfFailedAnalyticsEvent;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public FailedAnalyticsEventDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        // The adapter compiles its INSERT once and rebinds it for each entity in a list.
        this.__insertionAdapterOfFailedAnalyticsEvent = new EntityInsertionAdapter<FailedAnalyticsEvent>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE makes `key` an upsert. For example, inserting (5, "a") and then (5,
                // "b") leaves one row, 5 with "b", instead of failing on the duplicate key.
                return "INSERT OR REPLACE INTO `failed_analytics_event_table` (`key`,`value`) VALUES (?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final FailedAnalyticsEvent entity) {
                // Bind indices are 1-based and follow the column order in the query: 1 is key and
                // 2 is value.
                statement.bindLong(1, entity.getKey());
                if (entity.getValue() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getValue());
                }
            }
        };
        // A SharedSQLiteStatement hands out one compiled DELETE for reuse. Each acquire must be
        // matched by a release.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM failed_analytics_event_table";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(final List<FailedAnalyticsEvent> failedAnalyticsEvents) {
        __db.assertNotSuspendingTransaction();
        // One transaction covers the whole list. Either every row is written, or none is if any
        // insert throws. An empty list commits nothing.
        __db.beginTransaction();
        try {
            __insertionAdapterOfFailedAnalyticsEvent.insert(failedAnalyticsEvents);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction starts and released in finally after it
        // ends, so it goes back to the shared slot even when the delete fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<FailedAnalyticsEvent> getAll() {
        final String _sql = "SELECT * FROM failed_analytics_event_table";
        // The query has 0 bind arguments. The pooled RoomSQLiteQuery is released in finally along
        // with the cursor.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // Passing false returns the cursor directly instead of copying its rows into memory first.
        // No cancellation signal is given.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once before the loop. The lookup throws if a
            // column is missing from the result.
            final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            // The list is pre-sized to the row count. An empty table yields an empty list, not
            // null.
            final List<FailedAnalyticsEvent> _result = new ArrayList<FailedAnalyticsEvent>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FailedAnalyticsEvent _item;
                final int _tmpKey;
                _tmpKey = _cursor.getInt(_cursorIndexOfKey);
                final String _tmpValue;
                // Checking isNull first keeps a stored SQL NULL as a Java null instead of passing
                // it to getString.
                if (_cursor.isNull(_cursorIndexOfValue)) {
                    _tmpValue = null;
                } else {
                    _tmpValue = _cursor.getString(_cursorIndexOfValue);
                }
                _item = new FailedAnalyticsEvent(_tmpKey,_tmpValue);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * The DAO uses no type converters. The database class calls this when it builds its
     * required-converter map.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
