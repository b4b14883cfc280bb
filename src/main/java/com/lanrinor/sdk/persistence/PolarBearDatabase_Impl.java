/*
 * Builds the SQLite layer for a Room database that holds one table, failed_analytics_event_table,
 * with an integer primary key `key` and a non-null text `value`. createOpenHelper wires a
 * RoomOpenHelper delegate to the configured helper factory. The delegate creates, drops and
 * validates that table and forwards lifecycle events to registered callbacks. The invalidation
 * tracker watches the same table, and clearAllTables empties it. failedAnalyticsEventDao lazily
 * builds one DAO for this database instance and hands it to every caller.
 */
package com.lanrinor.sdk.persistence;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import com.lanrinor.sdk.persistence.dao.FailedAnalyticsEventDao;
import com.lanrinor.sdk.persistence.dao.FailedAnalyticsEventDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class PolarBearDatabase_Impl extends PolarBearDatabase {
    /**
     * Volatile so that the double-checked initialisation in failedAnalyticsEventDao lets other
     * threads see a fully constructed DAO.
     */
    private volatile FailedAnalyticsEventDao _failedAnalyticsEventDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate declares schema version 2. The first string passed after it is the identity
        // hash, and it is the same value written into room_master_table by createAllTables.
        // RoomOpenHelper compares the stored value with it on open to detect a schema that differs
        // from this code.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `failed_analytics_event_table` (`key` INTEGER NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row id 42 with INSERT OR REPLACE keeps a single identity row, overwriting any
                // earlier one instead of adding duplicates.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a7321ca32f7c06197d54c275ca9077b2')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `failed_analytics_event_table`");
                // Callbacks hear about the destructive migration only after the table is gone. The
                // null check covers a database built with no callbacks.
                if (mCallbacks != null) {
                    final int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    final int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase must be set before the invalidation tracker is initialised and before
                // user onOpen callbacks run, since both may use the open database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    final int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Runs before any migration step, clearing FTS sync triggers so migrations can
                // alter tables freely.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                final HashMap<String, TableInfo.Column> _columnsFailedAnalyticsEventTable = new HashMap<>(2);
                // `key` is NOT NULL and sits at position 1 of the primary key. `value` in the next
                // line has position 0, meaning it is not part of the key. Neither column has a
                // default value.
                _columnsFailedAnalyticsEventTable.put("key", new TableInfo.Column("key", "INTEGER", true, 1, null, 1));
                _columnsFailedAnalyticsEventTable.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFailedAnalyticsEventTable = new HashSet<>(0);
                final HashSet<TableInfo.Index> _indicesFailedAnalyticsEventTable = new HashSet<>(0);
                final TableInfo _infoFailedAnalyticsEventTable = new TableInfo("failed_analytics_event_table", _columnsFailedAnalyticsEventTable, _foreignKeysFailedAnalyticsEventTable, _indicesFailedAnalyticsEventTable);
                final TableInfo _existingFailedAnalyticsEventTable = TableInfo.read(db, "failed_analytics_event_table");
                // Any difference in columns, types, nullability, primary key, foreign keys or
                // indices fails validation. The message shows both the expected and the found
                // table so the mismatch can be diagnosed.
                if (!_infoFailedAnalyticsEventTable.equals(_existingFailedAnalyticsEventTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "failed_analytics_event_table(com.lanrinor.sdk.persistence.entity.FailedAnalyticsEvent).\n"
                            + " Expected:\n" + _infoFailedAnalyticsEventTable + "\n"
                            + " Found:\n" + _existingFailedAnalyticsEventTable);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "a7321ca32f7c06197d54c275ca9077b2", "ed1ab65fd8c3fdf20c81eb0c125640ca");
        // The helper opens the database file named in the Room configuration. The callback built
        // above is what creates, migrates and validates it.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // Only this one table is observed. There are no FTS shadow tables or views, so both maps
        // stay empty.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "failed_analytics_event_table");
    }

    @Override
    public void clearAllTables() {
        // Rejects calls on the main thread, because the delete, checkpoint and VACUUM below can
        // block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `failed_analytics_event_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs in finally, so it happens even if the delete threw. The full checkpoint writes
            // the WAL back into the main file so that VACUUM can reclaim the freed pages.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction. If the caller holds an outer
            // transaction, endTransaction leaves it open and the VACUUM is skipped.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public List<Migration> getAutoMigrations(
            @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // No auto-migrations are declared, so Room gets an empty list.
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // The DAO reports its converter list through a static call, which returns an empty list.
        _typeConvertersMap.put(FailedAnalyticsEventDao.class, FailedAnalyticsEventDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public FailedAnalyticsEventDao failedAnalyticsEventDao() {
        // The fast path reads the volatile field without locking. The second check inside
        // synchronized ensures that two racing threads still create only one DAO.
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
