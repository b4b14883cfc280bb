/*
 * Lists the two VPN protocols and builds a display label for each.
 */
package com.lanrinor.sdk.model

import java.util.Locale

enum class VpnProtocol {
    WIREGUARD, OPENVPN;

    fun humanReadable(): String {
        var str = this.toString().lowercase(Locale.ROOT)

        if (str.isNotEmpty()) {
            // Upper-cases only the first character after lowercasing, so WIREGUARD becomes
            // Wireguard.
            str = (if (str[0].isLowerCase()) str[0].titlecase(Locale.getDefault()) else str[0].toString()) +
                    str.substring(1)
        }

        return str
    }
}
