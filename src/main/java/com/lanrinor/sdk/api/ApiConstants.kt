package com.lanrinor.sdk.api

/**
 * Endpoint paths are relative, with no leading slash, so they are appended to whichever service
 * URL is in use.
 */
object ApiConstants {
    //region Endpoints
    const val USER = "user"
    const val PING = "upload/ping"
    const val STATUS = "status"
    const val AUTHENTICATE = "auth"
    const val DATA = "data"
    const val SERVERS = "vpns?obfuscation=true"
    const val SERVERS_WT_OBFS = "vpns"  // without the obfuscation parameter
    const val COUNTRY_SERVERS = "vpns/countries?obfuscation=true"
    const val COUNTRY_SERVERS_WT_OBFS = "vpns/countries"  // without the obfuscation parameter
    const val REGION_SERVERS = "vpns/regions?obfuscation=true"
    const val REGION_SERVERS_WT_OBFS = "vpns/regions"  // without the obfuscation parameter
    const val ALL_COUNTRIES = "countries"
    const val REGIONS = "regions"
    const val All_REGIONS = "regions/all"
    const val ANALYTICS = "upload/analytics"
    const val OPENVPN_CERT = "openvpn/ca-bundle"
    const val PLAN_CHANGE = "planchange"
    //endregion

    //region ApiService
    // Base API: The API service used by default.
    const val BASE_API = "BASE_API"

    // ECH API: uses ECH when establishing the connection.
    const val ECH_API = "ECH_API"

    // Same as the Base API service but routed through SSocks.
    const val SSOCKS_API = "SSOCKS_API"

    // US Gateway API: uses the US gateway URL.
    const val US_GATEWAY_API = "US_GATEWAY_API"

    // FR Gateway API: uses the FR gateway URL.
    const val FR_GATEWAY_API = "FR_GATEWAY_API"

    // QUIC API: routes the request over QUIC.
    const val QUIC_API = "QUIC_API"
    //endregion

    const val API_US_GATEWAY_HOST = "us-gateway.example"
    /**
     * Built only from const vals, so it stays a compile-time constant. The trailing slash keeps
     * the last path segment when relative endpoints such as USER are resolved against it.
     */
    const val API_US_GATEWAY_URL =
        "https://" + API_US_GATEWAY_HOST + "/prod/polarbear/"

    const val API_FR_GATEWAY_HOST = "fr-gateway.example"
    const val API_FR_GATEWAY_URL =
        "https://" + API_FR_GATEWAY_HOST + "/prod/polarbear/"
}
