/*
 * Account states that Gson maps from the API's lowercase snake_case strings.
 */
package com.lanrinor.sdk.model

import com.google.gson.annotations.SerializedName

enum class AccountStatus {
    @SerializedName("active") ACTIVE,
    @SerializedName("disabled") DISABLED,
    @SerializedName("limit_reached") LIMIT_REACHED
}
