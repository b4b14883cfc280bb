/*
 * Room database holding the table of failed analytics events. It is opened once per process
 * through getInstance and shared by every caller. Schema version 2 is reached from version 1 by a
 * migration that empties the table instead of converting its rows.
 */
package com.lanrinor.sdk.persistence

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.lanrinor.sdk.persistence.dao.FailedAnalyticsEventDao
import com.lanrinor.sdk.persistence.entity.FailedAnalyticsEvent

/**
 * Database for storage of items failed to process by the PolarBear SDK.
 *
 * @hide
 */
@Database(
    entities = arrayOf(FailedAnalyticsEvent::class),
    version = 2
)
internal abstract class PolarBearDatabase : RoomDatabase() {
    abstract fun failedAnalyticsEventDao(): FailedAnalyticsEventDao

    companion object {

        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Rows written under version 1 are discarded, so any events still queued when the
                // schema is upgraded are lost.
                database.execSQL("DELETE FROM failed_analytics_event_table;")
            }
        }

        @Volatile
        private var database: PolarBearDatabase? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): PolarBearDatabase {
            // Because getInstance is synchronized, this null check and the build below run as one
            // step, so two threads cannot each build a database.
            if (database != null) return database as PolarBearDatabase

            // The application context is used so the cached instance holds no Activity.
            database = Room.databaseBuilder(
                context.applicationContext,
                PolarBearDatabase::class.java,
                "polarbear_sdk_database"
            ).addMigrations(MIGRATION_1_2).build()
            return database!!
        }
    }
}
