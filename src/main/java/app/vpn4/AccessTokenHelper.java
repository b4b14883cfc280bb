/*
 * Builds the login access token for the VPN service from an affiliate id, user id, device id,
 * country code and a product name read from license storage. getAccessToken trims and checks the
 * inputs and looks up the product name, then hands the joining and outer encoding to buildToken
 * and base64Encode. Empty input or an encoding failure gives an empty string instead of an
 * exception, and callers treat that as having no token.
 */
package app.vpn4;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import app.logging.LoggerFacade;
import settings.StorageManagerDelegate;
import license.LicenseSource;

public class AccessTokenHelper {
    public static String TAG;
    static {
        TAG = "w8.c";
    }

    public static String base64Encode(String value) throws UnsupportedEncodingException {
        // Flag 10 is Base64.URL_SAFE (8) plus Base64.NO_WRAP (2), so the outer token uses '-' and
        // '_' in place of '+' and '/' and contains no line breaks.
        return Base64.encodeToString(value.getBytes("UTF-8"), 10);
    }

    public static String buildToken(int affId, String userId, String deviceId, String countryCode, String productName) throws UnsupportedEncodingException {
        return base64Encode(affId + "-" + userId + "-" + deviceId + "-" + countryCode + "-"+productName);
    }

    /**
     * Function to create the access token for VPN. User and device IDs are base64 encoded,
     * joined with the other values by "-" and the result is base64 encoded again
     */

    public static String getAccessToken(Context context, int affId, String userId, String deviceId, String countryCode) {
        userId = userId == null ? null : userId.trim();
        deviceId = deviceId == null ? null : deviceId.trim();
        countryCode = countryCode == null ? null : countryCode.trim();

        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "getAccessToken affID: " +affId+ " userID: " +userId+ " deviceID: " +deviceId+ " countryCode: " +countryCode);
        }

        // Trimming runs first, so a value made only of spaces counts as empty and returns ""
        // without reading storage.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(countryCode)) {


            StorageManagerDelegate sm = new StorageManagerDelegate(context);
            LicenseSource vpnLicense = ((LicenseSource)sm.getStorage("vpn.license"));

            // Falls back to "sc" when the license storage has no product_name entry.
            String productName = vpnLicense.getString("product_name", "sc");

            // Stays "" if encoding throws, so the method then returns the empty string.
            String accessToken = "";
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "getAccessToken vpnLicenseName: "+vpnLicense.getName()+ " affID: " +affId+ " productName: " +productName);
            }

            // Example: affId 7, user "u", device "d", country "US", product "p" gives inner ids
            // "dQ==" and "ZA==", so the joined text is "7-dQ==-ZA==-US-p" before the outer
            // URL-safe encoding.
            try {
                // The ids use the standard alphabet, which has no '-', so the '-'-joined fields split back apart.
                accessToken = buildToken(affId, Base64.encodeToString(userId.getBytes("UTF-8"), Base64.NO_WRAP),
                        Base64.encodeToString(deviceId.getBytes("UTF-8"), Base64.NO_WRAP), countryCode, productName);
                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                    LoggerFacade.debug(TAG, "getAccessToken accessToken: <redacted>");
                }
            } catch (UnsupportedEncodingException e) {
                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                    LoggerFacade.error(TAG, "getAccessToken UnsupportedEncodingException: "+e);
                }
            }
            return accessToken;
        } else {
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.error(TAG, "getAccessToken Null or Empty arguments: ");
            }
            return "";
        }
    }
}
