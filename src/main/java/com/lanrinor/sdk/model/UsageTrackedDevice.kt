package com.lanrinor.sdk.model

import com.google.gson.annotations.SerializedName

class UsageTrackedDevice {
    @SerializedName("device_id")
    var deviceId: String? = null
    /**
     * Returns bytes up.
     * @return number of bytes up.
     */
    @SerializedName("up_bytes_used")
    var upBytesUsed: Long = 0
        /**
         * Private setters make the counts read-only to callers, while Gson still fills the fields
         * directly from JSON.
         */
        private set
    /**
     * Returns bytes down.
     * @return number of bytes down.
     */
    @SerializedName("down_bytes_used")
    var downBytesUsed: Long = 0
        private set
}
