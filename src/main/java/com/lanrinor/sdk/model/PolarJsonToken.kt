package com.lanrinor.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * Body of the auth request.
 */
data class PolarJsonToken(
    @SerializedName("token") val token: String,
    @SerializedName("partner") val partnerName: String
)
