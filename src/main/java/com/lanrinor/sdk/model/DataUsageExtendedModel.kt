/*
 * Holds a data allowance and the usage of each device, which toModel fills with remainingDataBytes
 * taken as the limit minus total usage.
 */
package com.lanrinor.sdk.model

import com.google.gson.annotations.SerializedName

data class DataUsageExtendedModel(
    @SerializedName("is_data_unlimited") var isDataUnlimited: Boolean = false,
    @SerializedName("data_limit_bytes") var dataLimitBytes: Long = 0,
    @SerializedName("remaining_data_bytes") var remainingDataBytes: Long = 0,
    @SerializedName("devices") val devices: List<UsageTrackedDevice> = listOf()
)
