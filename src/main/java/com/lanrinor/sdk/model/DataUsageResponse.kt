/*
 * Usage reply for one account, whose devices' down and up bytes toModel sums.
 */
package com.lanrinor.sdk.model

import com.google.gson.annotations.SerializedName

data class DataUsageResponse(
    @SerializedName("account_id") val accountId: String = "",
    @SerializedName("devices") val devices: List<UsageTrackedDevice> = listOf()
)
