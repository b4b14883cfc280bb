package com.zenrivio.android.vpn.exception;

import com.zenrivio.android.vpn.result.data.ErrorCode;

/**
 * Holds an error code and its message. It does not extend Throwable, so it cannot be thrown or
 * caught; it is passed along as a value, and the typed subclasses copy both fields from another
 * instance.
 */
public class SDKException {
    private int errorCode;
    private String errorMessage;

    /**
     * The message always comes from the built-in table, so it is never null or empty.
     */
    public SDKException(int errorCode) {
        this.errorCode = errorCode;
        this.errorMessage = getErrorMessage(errorCode);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Maps a code to its fixed text. Several codes share one text: 1057, 1058 and 401 all give
     * "User Not Authorized", and 191 and 1056 both give "Traffic limit exceed". Callers that need
     * to tell them apart must branch on getErrorCode, not on the message.
     */
    private String getErrorMessage(int errorCode) {
        String errorMessage;
        // Case labels must be distinct constant values, so two ErrorCode fields with the same
        // number would stop this switch from compiling.
        switch (errorCode) {
            case ErrorCode.UNKNOWN:
                errorMessage = "HydraException Unknown error";
                break;
            case ErrorCode.KEY_EXCHANGE_FAILED:
                errorMessage = "Key Exchange Failed";
                break;
            case ErrorCode.START_TRANSPORT_ERROR:
                errorMessage =  "Start Transport Error";
                break;
            case ErrorCode.VPN_PERMISSION_DENIED_BY_USER:
                errorMessage =  "VPN Permission denied by User";
                break;
            case ErrorCode.START_ON_OFFLINE:
                errorMessage =  "Start on Offline";
                break;
            case ErrorCode.REVOKED:
                errorMessage =  "VPN Permission revoked";
                break;
            case ErrorCode.VPN_FD_NULL_NO_PERMISSIONS:
                errorMessage = "No VPN Permission";
                break;
            case ErrorCode.CRASH_FORCE:
                errorMessage = "VPN called forceStop";
                break;
            case ErrorCode.CRASH_TIMEOUT:
                errorMessage =  "VPN connect timeout";
                break;
            case ErrorCode.WRONG_STATE:
                errorMessage =  "Wrong state to call StartVPN";
                break;
            case ErrorCode.SDK_UNINITIALIZED:
                errorMessage =  "SDK: Uninitialized";
                break;
            case ErrorCode.CODE_ALREADY_LOGGED_IN:
                errorMessage = "Already logged in";
                break;
            case ErrorCode.CODE_ALREADY_LOGGED_OUT:
                errorMessage = "Already logged out";
                break;
            case ErrorCode.CODE_ALREADY_CONNECTED_TO_VPN:
                errorMessage = "Already connected to VPN";
                break;
            case ErrorCode.CODE_ALREADY_DISCONNECTED_FROM_VPN:
                errorMessage = "Already disconnected to VPN";
                break;
            case ErrorCode.CODE_NULL_OR_EMPTY_ARGUMENTS:
                errorMessage = "Null or Empty arguments";
                break;
            case ErrorCode.CODE_NOT_LOGGED_IN:
                errorMessage = "Not logged in";
                break;
            case ErrorCode.CODE_INVALID_COUNTRY_CODE:
                errorMessage = "Invalid country code";
                break;
            case ErrorCode.CODE_UNSUPPORTED_ENCODING:
                errorMessage = "Unsupported encoding";
                break;
            case ErrorCode.CODE_JSON_EXCEPTION:
                errorMessage = "Json exception";
                break;
            case ErrorCode.CODE_PARSE_EXCEPTION:
                errorMessage = "Parse Exception";
                break;
            case ErrorCode.CONNECTION_LOST:
                errorMessage = "Connection lost";
                break;
            case ErrorCode.TRAFFIC_EXCEED:
                errorMessage = "Traffic limit exceed";
                break;
            case ErrorCode.CODE_OAUTH_ERROR:
                errorMessage = "Oauth Error";
                break;
            case ErrorCode.CODE_NOT_AUTHORIZED:
                errorMessage = "User Not Authorized";
                break;
            case  ErrorCode.CODE_SESSIONS_EXCEED:
                errorMessage = "Sessions Exceed";
                break;
            case ErrorCode.CODE_DEVICES_EXCEED:
                errorMessage = "Devices Exceed";
                break;
            case ErrorCode.CODE_INVALID:
                errorMessage = "Invalid";
                break;
            case ErrorCode.CODE_UNAUTHORIZED_ACCESS:
                errorMessage = "User Not Authorized";
                break;
            case ErrorCode.CODE_TRAFFIC_EXCEED:
                errorMessage = "Traffic limit exceed";
                break;
            case ErrorCode.CODE_SERVER_UNAVAILABLE:
                errorMessage = "Server unavailable";
                break;
            case ErrorCode.CODE_INTERNAL_SERVER_ERROR:
                errorMessage = "Internal Server Error";
                break;
            case ErrorCode.CODE_NETWORK_EXCEPTION:
                errorMessage = "Network exception";
                break;
            case ErrorCode.CODE_SYSTEM_PERMISSION_EXCEPTION:
                errorMessage = "VPN Permission error. Reboot device";
                break;
            case ErrorCode.CODE_CAPTIVE_PORTAL_EXCEPTION:
                errorMessage = "Captive portal detected";
                break;
            case ErrorCode.UNKNOWN_HOST_EXCEPTION:
                errorMessage = "Unknown Host Exception";
                break;
            case ErrorCode.SOCKET_TIMEOUT_EXCEPTION:
                errorMessage = "Socket TimeOut Exception";
                break;
            case ErrorCode.SSL_PEER_UNVERIFIED_EXCEPTION:
                errorMessage = "SSL SSLPeerUnverified Exception";
                break;
            case ErrorCode.CODE_INVALID_REQUEST:
                errorMessage = "Malformed request body";
                break;
            case ErrorCode.CODE_UNAUTHORIZED:
                errorMessage = "User Not Authorized";
                break;
            case ErrorCode.CODE_FORBIDDEN:
                errorMessage =         "IP address has been blacklisted";
                break;
            case ErrorCode.CODE_NOT_FOUND:
                errorMessage =         "The requested endpoint could not be found";
                break;
            case ErrorCode.CODE_RATE_LIMITED:
                errorMessage =         "A result of frequent, DOS-like requests from an un-whitelisted IP address";
                break;
            case ErrorCode.INTERNAL_ERROR:
                errorMessage =         "Something's wrong with the SDK backend";
                break;
            case ErrorCode.ACCOUNT_DISABLED:
                errorMessage = "The user account is disabled";
                break;
            case ErrorCode.ACCOUNT_LIMIT_REACHED:
                errorMessage = "The User has reached their data limit";
                break;
            case ErrorCode.TOKEN_EXPIRED:
                errorMessage = "The User token is expired, We're Refreshing it, Please Try again";
                break;
            // Reached by any code without a case, including MCAFEE_UNKNOWN (-200) and any number
            // not defined in ErrorCode.
            default:
                errorMessage = "McAFee SDK: Unknown error";
        }
        return errorMessage;
    }

    /**
     * A null or empty message falls back to the table text for the code, so getErrorMessage never
     * returns null or empty. A whitespace-only message such as " " is not empty and is kept as
     * given.
     */
    public SDKException(int errorCode, String errorMessage) {
        if (errorMessage == null || errorMessage.isEmpty()) {
            // Fall back to the default message for this code
            this.errorCode = errorCode;
            this.errorMessage = getErrorMessage(errorCode);
        } else {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    @Override
    public String toString() {
        return "SDKException{" +
                "errorCode=" + getErrorCode() +
                ", errorMessage=" + getErrorMessage() +
                '}';
    }
}
