package com.lanrinor.sdk.persistence;

import androidx.annotation.NonNull;
import androidx.room.l_2;
import androidx.room.s_2;

import com.lanrinor.sdk.persistence.dao.FailedAnalyticsEventDao;
import com.lanrinor.sdk.persistence.dao.FailedAnalyticsEventDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import q1.g_2;
import q1.h_2;

public final class PolarBearDatabase_Impl extends PolarBearDatabase {
    /**
     * Volatile so the unlocked null check in failedAnalyticsEventDao sees a fully constructed
     * instance published by another thread.
     */
    private volatile FailedAnalyticsEventDao _failedAnalyticsEventDao;

    @Override
    public h_2 createOpenHelper(androidx.room.e_2 configuration) {
        // Schema version is 2. The first hash string must equal the identity hash written into
        // room_master_table below, or the open check will not match.
        final s_2 _openCallback = new s_2(configuration, new s_2.b_2(2) {
            @Override
            public void createAllTables(g_2 db) {
                // `key` is the primary key, so each key holds at most one row; the DAO's INSERT OR
                // REPLACE relies on this.
                db.r("CREATE TABLE IF NOT EXISTS `failed_analytics_event_table` (`key` INTEGER NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))");
                db.r("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on a fixed id keeps exactly one identity row, however often
                // this runs.
                db.r("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a7321ca32f7c06197d54c275ca9077b2')");
            }

            @Override
            public void dropAllTables(g_2 db) {
                db.r("DROP TABLE IF EXISTS `failed_analytics_event_table`");
                // Callbacks are optional; when present, each is told after the table is dropped.
                if (mCallbacks != null) {
                    final int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        mCallbacks.get(_i).b(db);
                    }
                }
            }

            @Override
            public void onCreate(g_2 db) {
                if (mCallbacks != null) {
                    final int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        mCallbacks.get(_i).a(db);
                    }
                }
            }

            @Override
            public void onOpen(g_2 db) {
                // The database is stored first so the invalidation tracker and the callbacks that
                // run after it can use it.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    final int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        mCallbacks.get(_i).c(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(g_2 db) {
                o1.b_2.a(db);
            }

            @Override
            public void onPostMigrate(g_2 db) {
            }

            @Override
            public s_2.c_2 onValidateSchema(g_2 db) {
                final HashMap<String, o1.e_2.a_2> _columnsFailedAnalyticsEventTable = new HashMap<>(2);
                // `key` is primary-key column 1 and `value` is not part of the key (0); both are
                // NOT NULL.
                _columnsFailedAnalyticsEventTable.put("key", new o1.e_2.a_2("key", "INTEGER", true, 1, null, 1));
                _columnsFailedAnalyticsEventTable.put("value", new o1.e_2.a_2("value", "TEXT", true, 0, null, 1));
                final HashSet<o1.e_2.c_2> _foreignKeysFailedAnalyticsEventTable = new HashSet<>(0);
                final HashSet<o1.e_2.e_3> _indicesFailedAnalyticsEventTable = new HashSet<>(0);
                final o1.e_2 _infoFailedAnalyticsEventTable = new o1.e_2("failed_analytics_event_table", _columnsFailedAnalyticsEventTable, _foreignKeysFailedAnalyticsEventTable, _indicesFailedAnalyticsEventTable);
                final o1.e_2 _existingFailedAnalyticsEventTable = o1.e_2.a(db, "failed_analytics_event_table");
                // Any difference in columns, types, nullability or key position fails validation,
                // and the message lists both shapes.
                if (!_infoFailedAnalyticsEventTable.equals(_existingFailedAnalyticsEventTable)) {
                    return new s_2.c_2(false, "failed_analytics_event_table(com.lanrinor.sdk.persistence.entity.FailedAnalyticsEvent).\n"
                            + " Expected:\n" + _infoFailedAnalyticsEventTable + "\n"
                            + " Found:\n" + _existingFailedAnalyticsEventTable);
                }
                return new s_2.c_2(true, null);
            }
        }, "a7321ca32f7c06197d54c275ca9077b2", "ed1ab65fd8c3fdf20c81eb0c125640ca");
        final h_2.b_2 _sqliteConfig = h_2.b_2.a(configuration.a)
                .c(configuration.b)
                .b(_openCallback)
                .a();
        return configuration.c.a(_sqliteConfig);
    }

    @Override
    public l_2 createInvalidationTracker() {
        // No shadow tables or views, so only failed_analytics_event_table is tracked.
        final HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        return new l_2(this, _shadowTablesMap, _viewTables, "failed_analytics_event_table");
    }

    @Override
    public void clearAllTables() {
        // Clearing does blocking disk work, so it is refused on the main thread.
        super.assertNotMainThread();
        final g_2 _db = super.getOpenHelper().U();
        try {
            super.beginTransaction();
            _db.r("DELETE FROM `failed_analytics_event_table`");
            super.setTransactionSuccessful();
        } finally {
            // The finally block runs even if the DELETE throws: the transaction is ended, rolling
            // back unless marked successful, and the checkpoint still runs.
            super.endTransaction();
            // The checkpoint returns a cursor that must be closed at once or it leaks.
            _db.V("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.s0()) {
                _db.r("VACUUM");
            }
        }
    }

    @Override
    public List<n1.a_2> getAutoMigrations(
            @NonNull Map<Class<Object>, Object> autoMigrationSpecsMap) {
        // No automatic migrations are declared, so an empty list is returned.
        return Arrays.asList();
    }

    @Override
    public Set<Class<Object>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<Object>> _autoMigrationSpecsSet = new HashSet<>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // The DAO needs no type converters, so it maps to an empty list.
        _typeConvertersMap.put(FailedAnalyticsEventDao.class, FailedAnalyticsEventDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public FailedAnalyticsEventDao failedAnalyticsEventDao() {
        // Fast path without locking; the second check inside the lock stops two threads from each
        // creating a DAO.
        if (_failedAnalyticsEventDao != null) {
            return _failedAnalyticsEventDao;
        } else {
            synchronized(this) {
                if(_failedAnalyticsEventDao == null) {
                    _failedAnalyticsEventDao = new FailedAnalyticsEventDao_Impl(this);
                }
                return _failedAnalyticsEventDao;
            }
        }
    }
}
