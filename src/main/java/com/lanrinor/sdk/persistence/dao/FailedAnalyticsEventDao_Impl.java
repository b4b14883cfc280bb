package com.lanrinor.sdk.persistence.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.g_2;
import androidx.room.t_2;

import com.lanrinor.sdk.persistence.entity.FailedAnalyticsEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import o1.a_2;
import o1.b_2;

import q1.k_2;

public final class FailedAnalyticsEventDao_Impl implements FailedAnalyticsEventDao {
    private final RoomDatabase __db;

    private final g_2<FailedAnalyticsEvent> __insertionAdapterOfFailedAnalyticsEvent;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public FailedAnalyticsEventDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        // The statement uses INSERT OR REPLACE, so an event whose key already exists overwrites
        // the stored row instead of failing.
        this.__insertionAdapterOfFailedAnalyticsEvent = new g_2<FailedAnalyticsEvent>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `failed_analytics_event_table` (`key`,`value`) VALUES (?,?)";
            }

            @Override
            public void bind(final k_2 statement, final FailedAnalyticsEvent entity) {
                // Parameters are 1-based: key binds to 1, value to 2, matching the column order in
                // the INSERT.
                statement.M(1, entity.getKey());
                if (entity.getValue() == null) {
                    statement.m0(2);
                } else {
                    statement.s(2, entity.getValue());
                }
            }
        };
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
        // The whole list is inserted in one transaction, so either every event is stored or, on an
        // exception, none are.
        __db.assertNotSuspendingTransaction();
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
        // The shared statement is released in finally after the transaction ends, so it is
        // returned even if execution throws.
        final k_2 _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.w();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<FailedAnalyticsEvent> getAll() {
        final String _sql = "SELECT * FROM failed_analytics_event_table";
        final t_2 _statement = t_2.e(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = b_2.b(__db, _statement, false, null);
        try {
            // Column positions are found by name once, before the loop, not per row.
            final int _cursorIndexOfKey = a_2.d(_cursor, "key");
            final int _cursorIndexOfValue = a_2.d(_cursor, "value");
            // Returns an empty list, never null, when the table has no rows.
            final List<FailedAnalyticsEvent> _result = new ArrayList<FailedAnalyticsEvent>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FailedAnalyticsEvent _item;
                final int _tmpKey;
                _tmpKey = _cursor.getInt(_cursorIndexOfKey);
                final String _tmpValue;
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
            // The cursor is closed and the query released even if reading a row throws.
            _cursor.close();
            _statement.p();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
