package com.zenrivio.android.vpn.result.data;

/**
 * Integer codes carried by SDKException. Every value must stay unique because SDKException uses
 * them as switch case labels. The codes fall into separate ranges: -9 to -1, -201/-200, 1001-1009,
 * 1051-1066, 181/191, 10010-10012, and standard HTTP status numbers 400, 401, 403, 404, 429 and
 * 500.
 */
public class ErrorCode {
    public static final int UNKNOWN = -100;

    // VPN_CRASH_REASON
    public static final int KEY_EXCHANGE_FAILED = -9;
    public static final int START_TRANSPORT_ERROR = -8;
    public static final int VPN_PERMISSION_DENIED_BY_USER = -7;
    public static final int START_ON_OFFLINE = -6;
    public static final int REVOKED = -5;
    public static final int VPN_FD_NULL_NO_PERMISSIONS = -4;
    public static final int CRASH_FORCE = -3;
    public static final int CRASH_TIMEOUT = -2;
    public static final int WRONG_STATE = -1;

    public static final int CODE_ALREADY_LOGGED_IN = 1001;
    public static final int CODE_ALREADY_LOGGED_OUT = 1002;
    public static final int CODE_ALREADY_CONNECTED_TO_VPN = 1003;
    public static final int CODE_ALREADY_DISCONNECTED_FROM_VPN = 1004;
    public static final int CODE_NULL_OR_EMPTY_ARGUMENTS = 1005;
    public static final int CODE_NOT_LOGGED_IN = 1006;
    public static final int CODE_INVALID_COUNTRY_CODE = 1007;
    public static final int CODE_UNSUPPORTED_ENCODING = 1008;
    public static final int CODE_JSON_EXCEPTION = 1009;

    /**
     * Numbering jumps from 1009 to 1051; the numbers in between are not assigned here.
     */
    public static final int CODE_PARSE_EXCEPTION = 1051;
    public static final int CODE_SESSIONS_EXCEED = 1052;
    public static final int CODE_DEVICES_EXCEED = 1053;
    public static final int CODE_INVALID = 1054;
    public static final int CODE_OAUTH_ERROR = 1055;
    public static final int CODE_TRAFFIC_EXCEED = 1056;
    public static final int CODE_NOT_AUTHORIZED = 1057;
    public static final int CODE_UNAUTHORIZED_ACCESS = 1058;
    public static final int CODE_SERVER_UNAVAILABLE = 1059;
    public static final int CODE_INTERNAL_SERVER_ERROR = 1060;
    public static final int CODE_NETWORK_EXCEPTION = 1061;
    public static final int CODE_SYSTEM_PERMISSION_EXCEPTION = 1062;
    public static final int CODE_CAPTIVE_PORTAL_EXCEPTION = 1063;
    public static final int ACCOUNT_DISABLED = 1064;
    public static final int ACCOUNT_LIMIT_REACHED = 1065;
    public static final int TOKEN_EXPIRED = 1066;


    // SDK ERROR CODES
    public static final int SDK_UNINITIALIZED = -201;
    /**
     * Has no case in the SDKException message table, so it gets the default text.
     */
    public static final int MCAFEE_UNKNOWN = -200;

    public static final int UNKNOWN_HOST_EXCEPTION = 10010;
    public static final int SOCKET_TIMEOUT_EXCEPTION = 10011;
    public static final int SSL_PEER_UNVERIFIED_EXCEPTION = 10012;

    // VPN_CONNECTION_LOST
    public static final int CONNECTION_LOST = 181;
    public static final int TRAFFIC_EXCEED = 191;

    // HTTP STATUS CODE
    public static final int CODE_INVALID_REQUEST = 400;
    public static final int CODE_UNAUTHORIZED = 401;
    public static final int CODE_FORBIDDEN = 403;
    public static final int CODE_NOT_FOUND = 404;
    public static final int CODE_RATE_LIMITED = 429;
    public static final int INTERNAL_ERROR = 500;

}
