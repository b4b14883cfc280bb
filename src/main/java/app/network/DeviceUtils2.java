/*
 * Collects device, locale, connectivity and install facts from Android system services through
 * static calls that keep no state of their own. The country code comes from a fallback chain: the
 * SIM country first, then the mobile country code looked up in a bundled JSON asset, then a
 * geocoded last known network location, and finally the default locale. getLocaleCode joins that
 * country with the language. Wi-Fi security is judged by building a capabilities-style label for
 * the configured network and testing it for security keywords. Connection speed is judged by
 * mapping the network type and mobile subtype.
 */
package app.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import androidx.core.text.TextUtilsCompat;
import app.logging.LoggerFacade;

import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceUtils2 {
  /**
   * Log tag passed to every LoggerFacade call in this class.
   */
  private static final String TAG = "DeviceUtils";

  /**
   * Maps 0 to 15 to an uppercase hex digit, so 10 gives 'A'; any value outside that range,
   * including a negative one, yields '0'.
   */
  public static char hexDigit(int i) {
    switch (i) {
      case 0:
        return '0';
      case 1:
        return '1';
      case 2:
        return '2';
      case 3:
        return '3';
      case 4:
        return '4';
      case 5:
        return '5';
      case 6:
        return '6';
      case 7:
        return '7';
      case 8:
        return '8';
      case 9:
        return '9';
      case 10:
        return 'A';
      case 11:
        return 'B';
      case 12:
        return 'C';
      case 13:
        return 'D';
      case 14:
        return 'E';
      case 15:
        return 'F';
      default:
        return '0';
    }
  }

  public static String getAndroidId(Context context) {
    return AndroidIdUtils.getAndroidId(context);
  }

  public static String getPackageName(Context context) {
    return context.getPackageName();
  }

  /**
   * Combines the first two dot-separated integers as major plus minor times 0.1, so "3.4.1" gives
   * 3.4; empty or null input gives 0, while input with no dot or with non-numeric parts throws an
   * unchecked exception.
   */
  public static float parseVersion(String string) {
    if (TextUtils.isEmpty(string)) {
      return 0.0f;
    } else {
      String[] arrayOfString = string.split("\\.");
      return (float) (Integer.valueOf(arrayOfString[0]).intValue()
          + (float) Integer.valueOf(arrayOfString[1]).intValue() * 0.1);
    }
  }

  /**
   * Returns the versionName from this app's own package info, or an empty string if the package
   * cannot be found.
   */
  public static String getAppVersionName(Context context) {
    try {
      String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      return version;
    } catch (PackageManager.NameNotFoundException e) {
      return "";
    }
  }

  /**
   * Builds a capabilities-style label for the connected network by matching its network ID among
   * the configured networks; the result is empty when nothing matches or the list is null.
   */
  public static String getWifiSecurityType(WifiManager wm) {
    int currentId = wm.getConnectionInfo().getNetworkId();
    List<WifiConfiguration> configuredNetworks = wm.getConfiguredNetworks();
    String securityType = "";
    if (configuredNetworks != null) {
      for (WifiConfiguration config : configuredNetworks) {
        if (config.networkId == currentId) {
          // An enterprise config with any EAP method is labelled [WPA-EAP], and that label then
          // blocks both key-management checks below.
          if (config.enterpriseConfig != null
              && config.enterpriseConfig.getEapMethod() != WifiEnterpriseConfig.Eap.NONE) {
            securityType = "[WPA-EAP]";
          }
          // Bit 0 of allowedKeyManagement is KeyMgmt.NONE (open network) and bit 1 is
          // KeyMgmt.WPA_PSK; because the PSK check runs second, a config with both bits set ends
          // up as [WPA2-PSK-CCMP][ESS].
          if (!securityType.equals("[WPA-EAP]") && config.allowedKeyManagement.get(0)) {
            securityType = "[ESS]";
          }
          if (!securityType.equals("[WPA-EAP]") && config.allowedKeyManagement.get(1)) {
            securityType = "[WPA2-PSK-CCMP][ESS]";
          }
        }
      }
    }
    return securityType;
  }

  /**
   * Returns the capabilities of the first scan result whose SSID equals the given one exactly, or
   * an empty string when none matches.
   */
  public static String getScanCapabilities(WifiManager wm, String ssid) {
    List<ScanResult> results = wm.getScanResults();
    for (ScanResult scanResult : results) {
      if (scanResult.SSID.equals(ssid)) {
        return scanResult.capabilities;
      }
    }
    return "";
  }

  /**
   * Case-insensitive keyword test: "[WPA-EAP]" and "[WPA2-PSK-CCMP][ESS]" count as secured, while
   * "[ESS]" and an empty string do not; a null argument throws NullPointerException.
   */
  public static boolean isSecuredCapabilities(String capabilities) {
    return (capabilities.toUpperCase().contains("EAP") || capabilities.toUpperCase().contains("WEP")
        || capabilities.toUpperCase().contains("WPA") || capabilities.toUpperCase().contains("WPA2"));
  }

  /**
   * Returns false when the Wi-Fi service is unavailable; otherwise it feeds the label from
   * getWifiSecurityType into isSecuredCapabilities, so an open or unmatched network reports
   * unsecured.
   */
  public static boolean isWifiSecured(Context context) {
    WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    if (wm != null) {
      String wifiSecurityType = getWifiSecurityType(wm);
      return isSecuredCapabilities(wifiSecurityType);
    } else {
      return false;
    }
  }

  /**
   * True when the FLAG_SYSTEM bit is set in the application's flags.
   */
  public static boolean isSystemApp(ApplicationInfo applicationInfo) {
    return ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
  }

  /**
   * codeFrom only records which source supplied the value, for the debug log. The result is
   * upper-cased, so a SIM value "us" gives "US", and it is empty only when every source, including
   * the default locale, is empty.
   */
  public static String getCountryCode(Context context) {
    String countryCode;
    String codeFrom;
    TelephonyManager teleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    countryCode = teleMgr.getSimCountryIso();
    if (TextUtils.isEmpty(countryCode)) {
      countryCode = getCountryFromMcc(context);
      if (TextUtils.isEmpty(countryCode)) {
        countryCode = getCountryFromLastLocation(context);
        if (TextUtils.isEmpty(countryCode)) {
          countryCode = Locale.getDefault().getCountry();
          codeFrom = "Locale";
        } else {
          codeFrom = "Last Known Location";
        }
      } else {
        codeFrom = "FROM MCC";
      }
    } else {
      codeFrom = "SIM";
    }
    if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
      LoggerFacade.debug(TAG, "Country Code: " + countryCode + " From: " + codeFrom);
    }
    return countryCode.toUpperCase();
  }

  /**
   * Reverse-geocodes the coordinates and returns the country code of the first address; an
   * IOException or an empty result gives an empty string.
   */
  public static String getCountryFromLocation(double latitude, double longitude, Context context) {
    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
    try {
      List<Address> listAddresses = geocoder.getFromLocation(latitude, longitude, 1);
      if (null != listAddresses && listAddresses.size() > 0) {

        return listAddresses.get(0).getCountryCode();
      }

    } catch (IOException ioException) {
      if (LoggerFacade.isLoggable(TAG, Log.ERROR)) {
        LoggerFacade.error(TAG, ioException.getLocalizedMessage());
      }
    }
    return "";
  }

  /**
   * Looks up the configuration's mobile country code in the asset mcclist.json, which is read as a
   * JSON array of objects with an int "mcc" and a string "iso", and returns the iso of the first
   * match.
   */
  public static String getCountryFromMcc(Context context) {
    // Configuration.mcc is 0 when no mobile country code is known.
    int mcc = context.getResources().getConfiguration().mcc;
    InputStream is = null;
    try {
      AssetManager am = context.getAssets();
      is = am.open("mcclist.json");

      int size = is.available();

      byte[] buffer = new byte[size];

      is.read(buffer);

      String json = new String(buffer, "UTF-8");
      JSONArray mccList = new JSONArray(json);
      int len = mccList.length();
      for (int i = 0; i < len; i++) {
        JSONObject obj = mccList.getJSONObject(i);
        int phoneMcc = obj.getInt("mcc");
        String code = obj.getString("iso");
        if (mcc == phoneMcc) {
          return code;
        }
      }
    } catch (Exception ex) {
      // Any failure, such as a missing asset or malformed JSON, is logged and falls through to the
      // empty result, and the finally block closes the stream on every path.
      if (LoggerFacade.isLoggable(TAG, Log.ERROR)) {
        LoggerFacade.debug(TAG, "Failed to get location from MCC, " + ex.getMessage());
      }
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          if (LoggerFacade.isLoggable(TAG, Log.ERROR)) {
            LoggerFacade.debug(TAG, "Failed to close stream" + e.getMessage());
          }
        }

      }
    }
    return "";
  }

  /**
   * getLayoutDirectionFromLocale returns 0 for left-to-right, so any other value means a
   * right-to-left locale.
   */
  public static boolean isRtlLocale() {
    return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) != 0;
  }

  /**
   * Joins language and country and lower-cases the whole, so "en" and "US" give "en-us"; with no
   * country it returns the language alone.
   */
  public static String getLocaleCode(Context context) {
    String countryCode = getCountryCode(context);
    if (TextUtils.isEmpty(countryCode)) {
      return getLanguageCode();
    }

    return (getLanguageCode() + "-" + countryCode).toLowerCase();

  }

  /**
   * Gives the same result as getDeviceId, but calls are serialized on the DeviceUtils2 class lock.
   */
  public static synchronized String getDeviceIdSync(Context context) {
    return getDeviceId(context);
  }

  /**
   * getDeviceId, getDeviceIdSync and getAndroidId all resolve to the same Settings.Secure Android
   * ID.
   */
  public static String getDeviceId(Context context) {
    return getAndroidId(context);
  }

  /**
   * Produces one hex digit per character of s: the character code plus the code of the key
   * character at the same position, cycling through k, taken modulo 16. For example, s "A" (65)
   * with k "B" (66) gives 131 % 16 = 3, so "3". k must be non-empty whenever s is, or the modulo
   * by its length throws ArithmeticException.
   */
  public static String xorToHex(String s, String k, Context ctx) {
    int sLen = s.length();
    int k_len = k.length();
    StringBuffer result = new StringBuffer(sLen);
    char[] str = s.toCharArray();
    int i = 0;
    for (char c : str) {
      int val = (c + k.charAt(i % k_len)) % 16;
      result.append(hexDigit(val));
      i++;
    }

    return result.toString();
  }

  /**
   * Uses only the network provider's last cached fix; a missing location permission surfaces as a
   * SecurityException, which is logged and gives an empty string, as when there is no fix.
   */
  @SuppressLint("MissingPermission")
  public static String getCountryFromLastLocation(Context context) {
    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    try {
      Location last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      if (null != last) //null is sent in case no current location data is available
      {
        return getCountryFromLocation(last.getLatitude(), last.getLongitude(), context);
      }
    } catch (SecurityException e) {
      if (LoggerFacade.isLoggable(TAG, Log.ERROR))
        LoggerFacade.debug(TAG, "Failed to get last location:" + e.getMessage());
    }
    return "";
  }

  /**
   * Returns the default locale's language lower-cased, or unchanged when it is empty.
   */
  public static String getLanguageCode() {
    String language = Locale.getDefault().getLanguage();
    if (language != null && !language.isEmpty()) {
      return language.toLowerCase();
    }

    return language;
  }

  /**
   * Returns the active network info from ConnectivityManager, which is null when no network is
   * active.
   */
  public static NetworkInfo getActiveNetworkInfo3(Context context) {
    ConnectivityManager connManager;
    connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    return connManager.getActiveNetworkInfo();
  }

  /**
   * True only when an active network exists, reports itself available and is in the CONNECTED
   * state.
   */
  public static boolean isNetworkAvailable(Context context) {
    NetworkInfo info = getActiveNetworkInfo3(context);
    if (info != null && info.isAvailable()) {
      NetworkInfo.State state = info.getState();
      if (state != null && state == NetworkInfo.State.CONNECTED) {
        return true;
      }
    }
    return false;
  }

  /**
   * Checks only the type of the active network, not its connection state.
   */
  public static boolean isWifiConnected(Context context) {
    NetworkInfo info = getActiveNetworkInfo3(context);
    if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
      return true;
    }
    return false;
  }

  /**
   * ChromeOS is detected through a system feature; every other device reports Android.
   */
  public static String getPlatformName(Context context) {
    if (isChromeOs(context)) {
      return "ChromeOS";
    }
    return "Android";
  }

  /**
   * Hides the soft keyboard for the given window only while the input method manager is active;
   * any exception from the hide call is caught and logged at debug level.
   */
  public static void hideSoftKeyboard(Context context, IBinder windowToken) {
    if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
      LoggerFacade.debug(TAG, "hideSoftInputWindow");
    }
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

    if (imm != null && imm.isActive()) {
      try {
        imm.hideSoftInputFromWindow((windowToken == null) ? null : windowToken, 0);
      } catch (Exception Ex) {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
          LoggerFacade.debug(TAG, "Activation, hideSoftInputWindow.Exception: ", Ex);
        }
      }
    }
  }

  public static boolean is24HourFormat(Context context) {
    return android.text.format.DateFormat.is24HourFormat(context);
  }

  /**
   * Reads the global airplane-mode setting and treats a missing value as off.
   */
  public static boolean isAirplaneModeOn(Context context) {
    return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0)
        != 0;
  }

  // Reads the stored captive portal flag, only while connected over Wi-Fi.
  public static boolean isSafeConnectActive(Context context) {

    if (isWifiConnected(context)) {
      PolicyPreferenceStore pps = PolicyPreferenceStore.getInstance(context);
      return pps.isCaptivePortal();
    }
    return false;
  }

  /**
   * Treats the ARC device-management system feature as the sign of running on ChromeOS.
   */
  public static boolean isChromeOs(Context context) {
    boolean hasFeature = context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
    return hasFeature;
  }

  /**
   * useVPN starts true, so no active network, or one not yet connected, yields false; otherwise
   * the result equals isHighSpeedType for the network's type and subtype.
   */
  public static boolean isHighSpeedConnected(Context context) {
    NetworkInfo info = getActiveNetworkInfo3(context);

    boolean useVPN = true;

    if (info != null && info.isConnected()) {
      int type = info.getType();
      int subtype = info.getSubtype();
      useVPN = !isHighSpeedType(type, subtype);
    }
    return !useVPN;
  }

  /**
   * Wi-Fi always counts as high speed, and mobile counts only for the listed 3G and 4G subtypes,
   * so LTE (13) is true but EDGE is false; any other network type, such as Ethernet, is false.
   */
  public static boolean isHighSpeedType(int type, int subtype) {
    if (type == ConnectivityManager.TYPE_WIFI) {
      return true;
    } else if (type == ConnectivityManager.TYPE_MOBILE) {
      switch (subtype) {
        case TelephonyManager.NETWORK_TYPE_EVDO_0: // 5
        case TelephonyManager.NETWORK_TYPE_HSDPA: // 8
        case TelephonyManager.NETWORK_TYPE_EHRPD: // 14
        case TelephonyManager.NETWORK_TYPE_EVDO_A: // 6
        case TelephonyManager.NETWORK_TYPE_HSPA: // 10
        case TelephonyManager.NETWORK_TYPE_EVDO_B: // 12
        case TelephonyManager.NETWORK_TYPE_HSUPA: // 9
        case TelephonyManager.NETWORK_TYPE_HSPAP: // 15
        case TelephonyManager.NETWORK_TYPE_LTE: // 13
        case TelephonyManager.NETWORK_TYPE_UMTS: // 3
          return true;
        default:
          return false;
      }
    } else {
      return false;
    }
  }

  /**
   * Compares the package's first install time with its last update time, which stay equal until
   * the app is updated; if the package info cannot be found, it assumes a first install.
   */
  public static boolean isFirstInstall(Context context) {
    if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
      LoggerFacade.debug(TAG, "UM, isFirstInstall called... ");
    }
    long firstInstallTime;
    long lastUpdateTime;

    try {
      firstInstallTime = context.getPackageManager().getPackageInfo(getPackageName(context), 0).firstInstallTime;
      lastUpdateTime = context.getPackageManager().getPackageInfo(getPackageName(context), 0).lastUpdateTime;
      LoggerFacade.debug(TAG,
          "UM, firstInstallTime = " + firstInstallTime + ", lastUpdateTime = " + lastUpdateTime + ", date = "
              + new Date(firstInstallTime));

    } catch (PackageManager.NameNotFoundException e) {
      LoggerFacade.error(TAG, "UM, error in finding the isFirstInstall, e = " + e.getMessage());
      return true;
    }

    return firstInstallTime == lastUpdateTime;
  }
}
