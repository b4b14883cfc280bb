/*
 * Merges plan limits from UserInfo with per-device usage from DataUsageResponse into a new
 * DataUsageExtendedModel, and only the two arguments are read, not the receiver.
 */
@file:JvmName("DataUsageExtendedModelKt")

package com.lanrinor.sdk.model

fun DataUsageExtendedModel.toModel(
    dataUsageResponse: DataUsageResponse,
    userInfo: UserInfo
): DataUsageExtendedModel {
    val isDataUnlimited: Boolean = userInfo.isDataUnlimited
    // Example: a limit of 1000 with devices using 300 down plus 100 up and 500 down plus 200 up
    // gives -100, so the result can be negative.
    val dataLimitBytes: Long = userInfo.dataLimitBytes
    // Remaining data is the limit minus everything used (down and up) across all devices
    val remainingDataBytes: Long = dataLimitBytes - dataUsageResponse.devices.sumOf {
        it.downBytesUsed + it.upBytesUsed
    }
    val devices: List<UsageTrackedDevice> = dataUsageResponse.devices

    return DataUsageExtendedModel(
        isDataUnlimited = isDataUnlimited,
        dataLimitBytes = dataLimitBytes,
        remainingDataBytes = remainingDataBytes,
        devices = devices
    )
}
