/*
 * Builds the map of device attributes that the server's FT policy asks for, keyed by the entry
 * names the policy lists. getFTParams loads the policy, merges its two comma-separated parameter
 * lists and reduces each entry to its last dot-separated segment with generateFTAliasMap. It then
 * resolves each segment through getDataForKey, which maps a known key to a DeviceUtils call, the
 * shared client id store or CspSHPContextDataClient. Values that are invalid or equal to "NA" are
 * dropped, so a requested name can be absent from the result. Nothing is kept between calls: each
 * call builds a new policy client and a new result map.
 */
package com.zenrivio.csp.internal.base.enrollment.context;

import android.content.Context;

import com.zenrivio.csp.internal.base.CspComponent;
import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.internal.base.policy.CspPolicyClientV2;
import com.zenrivio.csp.internal.base.policy.CspPolicyInfo;
import com.zenrivio.csp.internal.base.utils.DeviceUtils;
import com.zenrivio.csp.internal.base.utils.StringUtils;
import com.zenrivio.csp.internal.constants.PolicyLookup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CspFTParams {

    private static final String TAG = CspFTParams.class.getSimpleName();

    /**
     * Each value below is matched against the last dot-separated segment of a policy entry inside
     * getDataForKey, so changing a string changes which policy entries resolve to data.
     */
    public static final String FT_PARAMS_SHARED_CID = "shared_cid";
    public static final String FT_PARAMS_ACTIVATED = "activated";
    public static final String FT_PARAMS_FIPS_CODE = "fips_code";
    public static final String FT_PARAMS_RESOLUTION = "resolution";
    public static final String FT_PARAMS_PHYSICAL_MEM = "physical_mem";
    public static final String FT_PARAMS_BATTERY_STATUS = "battery_status";
    public static final String FT_PARAMS_PROC_NUMS = "proc_nums";
    public static final String FT_PARAMS_PROC_TYPE = "proc_type";
    public static final String FT_PARAMS_CHASSIS_TYPE = "chassis_type";
    public static final String FT_PARAMS_BATTERY_LEVEL = "battery_level";
    public static final String FT_PARAMS_NETWORK_ID = "network_id";
    public static final String FT_PARAMS_SHP_ROUTER_ID = "r_id";
    public static final String FT_PARAMS_IS_TABLET = "is_tablet";
    public static final String FT_PARAMS_SCREEN_SIZE = "screen_size";
    public static final String FT_PARAMS_OS = "os";
    public static final String FT_PARAMS_SHP_DEVICE_ID = "d_id";
    public static final String FT_PARAMS_PACKAGE_ID = "package_id";
    public static final String FT_PARAMS_AD_ID = "ad_id";
    public static final String FT_PARAMS_HW_ID = "hw_id";
    public static final String FT_PARAMS_SW_ID = "sw_id";
    public static final String FT_PARAMS_BIOS_SERIAL_NUM = "bios_serial_num";
    public static final String FT_PARAMS_OS_MAJOR_VERSION = "os_major_ver";
    public static final String FT_PARAMS_BROWSER = "default_browser";
    public static final String FT_PARAMS_BROWSER_DETAIL = "browser_detail";
    public static final String FT_PARAMS_PROC_LEVEL = "proc_level";
    public static final String FT_PARAMS_MAC_ADDRESS_V2 = "mac_address_v2";
    public static final String FT_PARAMS_OS_MINOR_VERSION = "os_minor_ver";
    public static final String FT_PARAMS_FREE_HD_SPACE = "free_hd_space";
    public static final String FT_PARAMS_UTCDIFF_SECONDS = "utcdiff_seconds";
    public static final String FT_PARAMS_ANDROID_ID = "android_id";
    public static final String FT_PARAMS_CONNECTION_TYPE = "connection_type";
    public static final String FT_PARAMS_MCC_MNC = "mcc_mnc";
    public static final String FT_PARAMS_BIOS_VER = "bios_ver";
    public static final String FT_PARAMS_LOCATION_ENABLED = "loc_enabled";
    public static final String FT_PARAMS_DEV_TYPE = "dev_type";
    public static final String FT_PARAMS_TOTAL_HD_SPACE = "total_hd_space";
    public static final String FT_PARAMS_AVL_PHYSICAL_MEM = "avl_physical_mem";
    public static final String FT_PARAMS_IP_ADDRESS = "ip_address";
    public static final String FT_PARAMS_COUNTRY_CODE = "country_code";
    public static final String FT_PARAMS_DATA_RESTRICTION = "data_restriction";
    public static final String FT_PARAMS_MACHINE_NAME = "machine_name";
    public static final String FT_PARAMS_LOCATION = "location";
    public static final String FT_PARAMS_SERVICE_PACK_VER = "svc_pack_ver";
    public static final String FT_PARAMS_OEM_MODEL = "oem_model";
    public static final String FT_PARAMS_OS_TELCO = "os_telco";
    public static final String FT_PARAMS_TIMEZONE = "timezone";
    public static final String FT_PARAMS_LOCALE = "locale";
    public static final String FT_PARAMS_MACHINE_STATUS = "machine_status";
    public static final String FT_PARAMS_OEM_MANUFACTURER = "oem_manufacturer";
    public static final String FT_PARAMS_OS_BUILD_NUM = "os_build_num";
    public static final String FT_PARAMS_IMEI_NO = "imei";
    public static final String FT_PARAMS_IS_CDMA = "is_cdma";
    public static final String FT_PARAMS_SERVICE_PACK = "service_pack";
    public static final String FT_PARAMS_PROTECTION_STATUS = "protection_status";
    public static final String FT_PARAMS_ANTI_MALWARE_PROVIDER = "anti_malware_provider";
    public static final String FT_PARAMS_PC_SYSTEM_TYPE = "pc_system_type";
    public static final String FT_PARAMS_ACCESIBILITY_SERVICE_STATUS = "acc_svc";

    /**
     * Returns the collected map keyed by full policy entry name, or null when the policy yields no
     * entries or any exception is thrown inside the try block; an empty map means entries existed
     * but none produced a usable value.
     */
    public HashMap<String, String> getFTParams(Context context, String ftId) {
        HashMap<String, String> ftParams = new HashMap<String, String>();
        // The lookup order constant asks the client for the cached server policy first and the
        // default policy after it; a null result leaves both strings null.
        CspPolicyInfo ftPolicy =
                getPolicyClientV2(context).getSerializedPolicy(ftId, PolicyLookup.cacheServerThenDefault);
        try {
            String ftParamsString = null;
            String extendedFtParamsString = null;
            if (ftPolicy != null) {
                ftParamsString = ftPolicy.getPolicy().getGeneralSettings().getFtParameters();
                extendedFtParamsString = ftPolicy.getPolicy().getGeneralSettings().getFtParametersExtended();
            }

            // A missing string becomes an empty array; a non-null string always splits, and an
            // empty string yields a single empty element that generateFTAliasMap later discards.
            String[] ftPolicyArray = ftParamsString == null ? new String[0] : ftParamsString.split(",");
            String[] extendedFtPolicyArray =
                    extendedFtParamsString == null ? new String[0] : extendedFtParamsString.split(",");
            // The list is copied into an ArrayList because the list from Arrays.asList has a fixed
            // size, so addAll on it would throw.
            List<String> ftPolicyList = new ArrayList<String>(Arrays.asList(ftPolicyArray));
            ftPolicyList.addAll(Arrays.asList(extendedFtPolicyArray));

            // The list is empty when the policy is absent, or when both strings split to nothing,
            // as with a string of only commas.
            if (ftPolicyList.isEmpty()) {
                Tracer.e(TAG, "FT Policy cannot be empty");
                return null;
            }

            HashMap<String, String> ftMap = generateFTAliasMap(ftPolicyList);

            // HashMap order is unspecified, so whether an entry reuses another entry's value
            // depends on which key is visited first.
            for (String ftName : ftMap.keySet()) {
                String aliasName = ftMap.get(ftName);
                // The result map is checked under the alias itself, so a value is reused only when
                // a plain entry equal to the alias was already filled: for entries "os" and
                // "x.y.os", if "os" is visited first, "x.y.os" copies its value without a second
                // lookup.
                if (ftParams.containsKey(aliasName)) {
                    ftParams.put(ftName, ftParams.get(aliasName));
                } else {
                    String dataValue = getDataForKey(context, aliasName);
                    // Both invalid strings and the "NA" sentinel, in any letter case, leave the
                    // entry out of the result, so keys with no source never appear.
                    if (StringUtils.isValidString(dataValue) && !("NA").equalsIgnoreCase(dataValue)) {
                        ftParams.put(ftName, getDataForKey(context, aliasName));
                    }
                }
            }
        } catch (Exception e) {
            // The message is logged and null is returned, so callers cannot tell a failed
            // collection from an empty policy.
            Tracer.e(TAG, "Exception while getting policy to collect ftParams :" + e.getMessage());
            return null;
        }

        return ftParams;
    }

    /**
     * Maps each valid policy entry to its last dot-separated segment. A repeated entry collapses
     * to one map key, and entries that are invalid or end in an invalid segment are skipped.
     */
    private HashMap<String, String> generateFTAliasMap(List<String> ftPolicies) {

        HashMap<String, String> ftMap = new HashMap<String, String>();

        for (String ftName : ftPolicies) {

            if (StringUtils.isValidString(ftName)) {
                // The dot is escaped because split takes a regex. Example: "device.hw.os" yields
                // alias "os". Trailing empty parts are removed, so "abc." yields "abc". A name of
                // only dots splits to an empty array, the index then throws, and getFTParams
                // returns null.
                String[] split = ftName.split("\\.");
                String aliasName = split[split.length - 1];

                if (StringUtils.isValidString(aliasName)) {
                    ftMap.put(ftName, aliasName);
                }
            }
        }
        return ftMap;
    }

    /**
     * Resolves one alias to a string value by calling the matching collector. Several keys share a
     * source: fips_code and country_code both use getCountry, while dev_type and pc_system_type
     * both use getDeviceType.
     */
    private String getDataForKey(Context mContext, String key) {

        switch (key) {

            case FT_PARAMS_SHARED_CID:
                return getSharedClientIds(mContext);

            case FT_PARAMS_FIPS_CODE:
                return DeviceUtils.getCountry();

            case FT_PARAMS_RESOLUTION:
                return DeviceUtils.getResolution(mContext);

            case FT_PARAMS_PHYSICAL_MEM:
                return DeviceUtils.getTotalPhysicalMem();

            case FT_PARAMS_BATTERY_STATUS:
                return DeviceUtils.getBatteryStatus(mContext);

            case FT_PARAMS_PROC_NUMS:
                return DeviceUtils.getNoOfProc();

            case FT_PARAMS_PROC_TYPE:
                return DeviceUtils.getProcType();

            case FT_PARAMS_CHASSIS_TYPE:
                return DeviceUtils.getChasisType();

            case FT_PARAMS_BATTERY_LEVEL:
                return String.valueOf(DeviceUtils.getBatteryLevel(mContext));

            case FT_PARAMS_NETWORK_ID:
                return DeviceUtils.getCspNetwork(mContext).getNetworkID();

            case FT_PARAMS_IS_TABLET:
                // The boolean is encoded as "1" or "0" rather than "true" or "false".
                return (DeviceUtils.isTablet(mContext) ? "1" : "0");

            case FT_PARAMS_SCREEN_SIZE:
                return DeviceUtils.getScreenSize(mContext);

            case FT_PARAMS_OS:
                return DeviceUtils.getDeviceOSType();

            // The device id and router id cases can trigger a network request through
            // CspSHPContextDataClient when nothing is cached for the current network id.
            case FT_PARAMS_SHP_DEVICE_ID:
                return new CspSHPContextDataClient(mContext)
                        .getDeviceId(DeviceUtils.getCspNetwork(mContext).getNetworkID());

            case FT_PARAMS_PACKAGE_ID:
                return DeviceUtils.getPackageId(mContext);

            case FT_PARAMS_SHP_ROUTER_ID:
                return new CspSHPContextDataClient(mContext)
                        .getRouterId(DeviceUtils.getCspNetwork(mContext).getNetworkID());
            case FT_PARAMS_AD_ID:
                return DeviceUtils.getAdvertisementId(mContext);
            case FT_PARAMS_HW_ID:
                return DeviceUtils.getHardwareId(mContext);
            case FT_PARAMS_SW_ID:
                return DeviceUtils.getSoftwareId(mContext);
            case FT_PARAMS_BIOS_SERIAL_NUM:
                return DeviceUtils.getBiosSerialNumber();
            case FT_PARAMS_OS_MAJOR_VERSION:
                return DeviceUtils.getOSMajorVer();
            case FT_PARAMS_BROWSER:
                return DeviceUtils.getDefaultBrowserWithVersion(mContext);
            case FT_PARAMS_BROWSER_DETAIL:
                return DeviceUtils.getBrowsersName(mContext);
            case FT_PARAMS_PROC_LEVEL:
                return DeviceUtils.getProcLevel();
            case FT_PARAMS_MAC_ADDRESS_V2:
                return DeviceUtils.getHashedMacId(mContext);
            case FT_PARAMS_OS_MINOR_VERSION:
                return DeviceUtils.getOSMinorVer();
            case FT_PARAMS_FREE_HD_SPACE:
                // Free space is internal plus external available size, for example 1000 + 500
                // giving "1500".
                long freeMemory = DeviceUtils.getAvailableInternalMemorySize() + DeviceUtils
                        .getAvailableExternalMemorySize();
                return freeMemory + "";
            case FT_PARAMS_UTCDIFF_SECONDS:
                return DeviceUtils.getUTCDiff();
            case FT_PARAMS_ANDROID_ID:
                return DeviceUtils.getAndroidId(mContext);
            case FT_PARAMS_CONNECTION_TYPE:
                // The connection type is sent as the string form of the network type value.
                return DeviceUtils.getCspNetwork(mContext).getType().toString();
            case FT_PARAMS_MCC_MNC:
                return DeviceUtils.getMCCAndMNC(mContext);
            case FT_PARAMS_BIOS_VER:
                return DeviceUtils.getBiosVersion();
            case FT_PARAMS_LOCATION_ENABLED:
                return DeviceUtils.getLocationServiceStatus(mContext);
            case FT_PARAMS_DEV_TYPE:
                return DeviceUtils.getDeviceType(mContext);
            case FT_PARAMS_TOTAL_HD_SPACE:
                long totalMemory = DeviceUtils.getTotalInternalMemorySize() + DeviceUtils
                        .getTotalExternalMemorySize();
                return totalMemory + "";
            case FT_PARAMS_AVL_PHYSICAL_MEM:
                return DeviceUtils.getAvailablePhysicalMem();
            case FT_PARAMS_IP_ADDRESS:
                return DeviceUtils.getIPAddress();
            case FT_PARAMS_COUNTRY_CODE:
                return DeviceUtils.getCountry();
            case FT_PARAMS_DATA_RESTRICTION:
                return DeviceUtils.getDataRestrictionStatus(mContext);
            case FT_PARAMS_MACHINE_NAME:
                return DeviceUtils.getMachineName();
            case FT_PARAMS_LOCATION:
                return DeviceUtils.getLocation(mContext);
            case FT_PARAMS_OEM_MODEL:
                return DeviceUtils.getOEMModel();
            case FT_PARAMS_OS_TELCO:
                return DeviceUtils.getTelephonyCarrier(mContext);
            case FT_PARAMS_TIMEZONE:
                return DeviceUtils.getTimeZone();
            case FT_PARAMS_LOCALE:
                return DeviceUtils.getDeviceLocale();
            case FT_PARAMS_OEM_MANUFACTURER:
                return DeviceUtils.getOEMManufacturer();
            case FT_PARAMS_OS_BUILD_NUM:
                return DeviceUtils.getOSBuildNo();
            case FT_PARAMS_IMEI_NO:
                return DeviceUtils.getIMEI(mContext);
            case FT_PARAMS_IS_CDMA:
                return String.valueOf(DeviceUtils.isCDMA(mContext));
            // These keys return "NA", which getFTParams filters out, so requesting them adds
            // nothing to the result.
            case FT_PARAMS_ACTIVATED:
                return "NA";
            case FT_PARAMS_SERVICE_PACK:
                return "NA";
            case FT_PARAMS_PROTECTION_STATUS:
                return "NA";
            case FT_PARAMS_ANTI_MALWARE_PROVIDER:
                return "NA";
            case FT_PARAMS_PC_SYSTEM_TYPE:
                return DeviceUtils.getDeviceType(mContext);
            case FT_PARAMS_SERVICE_PACK_VER:
                return "NA";
            case FT_PARAMS_MACHINE_STATUS:
                // machine_status is always reported as the constant "1".
                return "1";
            case FT_PARAMS_ACCESIBILITY_SERVICE_STATUS:
                return DeviceUtils.getAccessibilityService(mContext);
            // Any alias not listed above also returns "NA" and is therefore omitted from the
            // result.
            default:
                return "NA";
        }
    }

    /**
     * Joins the stored shared client ids with commas, for example ids a and b give "a,b". A null
     * join result becomes an empty string, so this method never returns null.
     */
    public String getSharedClientIds(Context context) {

        CspSharedCIDStore sharedCIDStore = new CspSharedCIDStore(context);
        ArrayList<String> cidList = sharedCIDStore.getSharedIds();

        String cidString = StringUtils.ArrayListToString(cidList, ",");
        return cidString == null ? "" : cidString;
    }

    /**
     * A new client is created on each call, with a parent component named "contextenroll" attached
     * before it is returned.
     */
    public CspPolicyClientV2 getPolicyClientV2(Context context) {
        CspPolicyClientV2 client = new CspPolicyClientV2(context, true);
        CspComponent cspComponent = new CspComponent();
        cspComponent.setName("contextenroll");
        client.setParent(cspComponent);
        return client;
    }

}
