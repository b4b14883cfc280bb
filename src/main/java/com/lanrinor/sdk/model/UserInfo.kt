package com.lanrinor.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * Only vpnToken can be seeded here; the other fields stay zero, false or null until deserialized.
 */
class UserInfo(vpnToken: String? = null) {
    @SerializedName("id")
    /**
     * The user's id.
     */
    var id: Int = 0
        private set

    @SerializedName("vpn_token")
    /**
     * vpnToken the token for the VPN protocol
     */
    var vpnToken: String? = vpnToken
        private set

    @SerializedName("is_data_unlimited")
    /**
     * isDataUnlimited whether data consumption is unlimited
     */
    var isDataUnlimited: Boolean = false
        private set

    @SerializedName("account_status")
    /**
     * Gets the VPN account status.
     *
     * accountStatus the VPN account status as an [AccountStatus]
     */
    var accountStatus: AccountStatus? = null
        private set

    /**
     * dataLimitBytes the bytes limit allowed on this account's consumption
     */
    @SerializedName("data_limit_bytes")
    var dataLimitBytes: Long = 0
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val userInfo = other as UserInfo?

        if (id != userInfo!!.id) return false
        if (isDataUnlimited != userInfo.isDataUnlimited) return false
        if (dataLimitBytes != userInfo.dataLimitBytes) return false
        // Null-safe token check: two null tokens are equal, but null against a non-null token is
        // not.
        if (if (vpnToken != null) vpnToken != userInfo.vpnToken else userInfo.vpnToken != null)
            return false
        return accountStatus == userInfo.accountStatus
    }

    /**
     * Uses the same five fields as equals, so equal objects always hash alike.
     */
    override fun hashCode(): Int {
        var result = if (vpnToken != null) vpnToken.hashCode() else 0
        result = 31 * result + if (accountStatus != null) accountStatus.hashCode() else 0
        result = 31 * result + id
        result = 31 * result + if (isDataUnlimited) 1 else 0
        // Folds the 64-bit limit into 32 bits like Long.hashCode: 2^32 + 5 gives (2^32 + 5) xor 1,
        // truncated to 4.
        result = 31 * result + (dataLimitBytes xor (dataLimitBytes.ushr(32))).toInt()
        return result
    }
}
