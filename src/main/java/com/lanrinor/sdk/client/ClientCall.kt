package com.lanrinor.sdk.client

/**
 * The client call during which an API error was raised.
 */
enum class ClientCall {
    AUTHENTICATE,
    CONNECT,
    COUNTRY_LIST,
    DATA_USAGE,
    DATA_USAGE_EXTENDED,
    USER_INFO,
    IS_DATA_UNLIMITED,
    REQUEST_PLAN_CHANGE
}
