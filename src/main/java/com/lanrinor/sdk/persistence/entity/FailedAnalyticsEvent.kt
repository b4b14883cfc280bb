package com.lanrinor.sdk.persistence.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Definition of a stored analytic event.
 *
 * @hide
 */
@Entity(tableName = "failed_analytics_event_table")
internal data class FailedAnalyticsEvent(@PrimaryKey var key: Int, @ColumnInfo(name = "value") var value: String)
