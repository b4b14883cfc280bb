/*
 * Defines a fixed set of error constants, each tied to one int code, and a lookup from a code back
 * to its constant. The constants are built first; the static block then fills codesByValue from
 * values(), so fromValue works as soon as the class is loaded. getAll returns a hand-written array
 * of the same constants. Codes are negative, HTTP-style or four and five digits, and every code in
 * the list as shown is distinct.
 */
package com.zenrivio.android.vpnmanager;

import java.util.HashMap;
import java.util.Map;

public enum ErrorCode {

    MCAFEE_UNKNOWN(-200),
    ACCOUNT_DISABLED(1064),
    ACCOUNT_LIMIT_REACHED(1065),
    TOKEN_EXPIRED(1066),
    SDK_UNINITIALIZED(-201),

    // HTTP exceptions
    CODE_INVALID_REQUEST(400),
    HTTP_CODE_UNAUTHORIZED(401),
    CODE_FORBIDDEN(403),
    CODE_NOT_FOUND(404),
    CODE_SDK_ERROR(424),
    CODE_RATE_LIMITED(429),
    HTTP_INTERNAL_ERROR(500),

    // connection Exceptions
    UNKNOWN_HOST_EXCEPTION(10010),
    SOCKET_TIMEOUT_EXCEPTION(10011),
    SSL_PEER_UNVERIFIED_EXCEPTION(10012),

    KEY_EXCHANGE_FAILED(-9),
    START_TRANSPORT_ERROR(-8),
    VPN_PERMISSION_DENIED_BY_USER(-7),
    START_ON_OFFLINE(-6),
    REVOKED(-5),
    VPN_FD_NULL_NO_PERMISSIONS(-4),
    CRASH_FORCE(-3),
    CRASH_TIMEOUT(-2),
    WRONG_STATE(-1),
    UNKNOWN(-100),
    CONNECTION_LOST(181),
    TRAFFIC_EXCEED(191),

    CODE_PARSE_EXCEPTION(1051),
    CODE_SESSIONS_EXCEED(1052),
    CODE_DEVICES_EXCEED(1053),
    CODE_INVALID(1054),
    CODE_OAUTH_ERROR(1055),
    CODE_TRAFFIC_EXCEED(1056),
    CODE_NOT_AUTHORIZED(1057),
    CODE_UNAUTHORIZED(1058),
    CODE_SERVER_UNAVAILABLE(1059),
    CODE_INTERNAL_SERVER_ERROR(1060),
    CODE_NETWORK_EXCEPTION(1061),
    CODE_SYSTEM_PERMISSION_EXCEPTION(1062),
    CODE_CAPTIVE_PORTAL_EXCEPTION(1063),

    CODE_ALREADY_LOGGED_IN(1001),
    CODE_ALREADY_LOGGED_OUT(1002),
    CODE_ALREADY_CONNECTED_TO_VPN(1003),
    CODE_ALREADY_DISCONNECTED_FROM_VPN(1004),
    CODE_NULL_OR_EMPTY_ARGUMENTS(1005),
    CODE_NOT_LOGGED_IN(1006),
    CODE_INVALID_COUNTRY_CODE(1007),
    CODE_UNSUPPORTED_ENCODING(1008),
    CODE_JSON_EXCEPTION(1009);

    /**
     * Integer code from each constant's declaration. The constructor sets it once, and it becomes
     * that constant's key in codesByValue.
     */
    private int value;

    /**
     * Keys are the boxed int codes and values are the constants. The map is public and not
     * wrapped, so a put or remove made anywhere changes what fromValue returns from then on.
     */
    public static Map codesByValue = new HashMap();

    static {
        // values() yields the constants in declaration order. If two constants ever shared a code,
        // the later one would replace the earlier in the map.
        for (ErrorCode code : ErrorCode.values()) {
            codesByValue.put(code.value, code);
        }
    }

    ErrorCode(int value) {
        this.value = value;
    }

    /**
     * Returns a fresh array of every constant on each call, in declaration order. A constant added
     * to the enum appears here only if it is also added to this list.
     */
    public static ErrorCode[] getAll() {

        return new ErrorCode[]{MCAFEE_UNKNOWN, ACCOUNT_DISABLED, ACCOUNT_LIMIT_REACHED, TOKEN_EXPIRED, SDK_UNINITIALIZED, CODE_INVALID_REQUEST, HTTP_CODE_UNAUTHORIZED, CODE_FORBIDDEN, CODE_NOT_FOUND, CODE_SDK_ERROR, CODE_RATE_LIMITED, HTTP_INTERNAL_ERROR, UNKNOWN_HOST_EXCEPTION, SOCKET_TIMEOUT_EXCEPTION, SSL_PEER_UNVERIFIED_EXCEPTION, KEY_EXCHANGE_FAILED, START_TRANSPORT_ERROR, VPN_PERMISSION_DENIED_BY_USER, START_ON_OFFLINE, REVOKED, VPN_FD_NULL_NO_PERMISSIONS, CRASH_FORCE, CRASH_TIMEOUT, WRONG_STATE, UNKNOWN, CONNECTION_LOST, TRAFFIC_EXCEED, CODE_PARSE_EXCEPTION, CODE_SESSIONS_EXCEED, CODE_DEVICES_EXCEED, CODE_INVALID, CODE_OAUTH_ERROR, CODE_TRAFFIC_EXCEED, CODE_NOT_AUTHORIZED, CODE_UNAUTHORIZED, CODE_SERVER_UNAVAILABLE, CODE_INTERNAL_SERVER_ERROR, CODE_NETWORK_EXCEPTION, CODE_SYSTEM_PERMISSION_EXCEPTION, CODE_CAPTIVE_PORTAL_EXCEPTION, CODE_ALREADY_LOGGED_IN, CODE_ALREADY_LOGGED_OUT, CODE_ALREADY_CONNECTED_TO_VPN, CODE_ALREADY_DISCONNECTED_FROM_VPN, CODE_NULL_OR_EMPTY_ARGUMENTS, CODE_NOT_LOGGED_IN, CODE_INVALID_COUNTRY_CODE, CODE_UNSUPPORTED_ENCODING, CODE_JSON_EXCEPTION};
    }

    /**
     * Boxes the int and looks it up. fromValue(401) gives HTTP_CODE_UNAUTHORIZED, but a code no
     * constant declares, such as 402, gives null rather than UNKNOWN, so callers must check the
     * result.
     */
    public static ErrorCode fromValue(int value) {
        return (ErrorCode) codesByValue.get(value);
    }

}
