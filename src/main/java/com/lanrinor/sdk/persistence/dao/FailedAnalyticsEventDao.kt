/*
 * Room queries for the failed analytics event table: read every row, insert or replace a batch,
 * and clear the table.
 */
package com.lanrinor.sdk.persistence.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lanrinor.sdk.persistence.entity.FailedAnalyticsEvent

/**
 * Data access object for failed analytics events database.
 *
 * @hide
 */
@Dao
internal interface FailedAnalyticsEventDao {
    @Query("SELECT * FROM failed_analytics_event_table")
    fun getAll(): List<FailedAnalyticsEvent>

    /**
     * A row whose key already exists is overwritten rather than raising a conflict error.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(items: List<FailedAnalyticsEvent>)

    @Query("DELETE FROM failed_analytics_event_table")
    fun deleteAll()
}
