/*
 * Fetches a router id and a device id from a service-discovered endpoint and caches them in
 * CdcPropertyStore. The router id is stored per network id, the device id under one global key.
 * getRouterId, getDeviceId(String) and getDeviceId() read the cache first and fall back to
 * getSHPContextData. getSHPContextData consults a per-network collection timestamp to skip
 * fetching within a fixed window. It then calls doWebRequest and extracts quoted values from the
 * response with parseRouterParams.
 */
package com.zenrivio.csp.internal.base.enrollment.context;

import android.content.Context;

import com.zenrivio.csp.internal.base.errorexception.CspHttpException;
import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.internal.base.network.CspHttpClient;
import com.zenrivio.csp.internal.base.network.CspHttpResponse;
import com.zenrivio.csp.internal.base.servicediscovery.CspServiceDiscoveryClient;
import com.zenrivio.csp.internal.base.utils.DeviceUtils;
import com.zenrivio.csp.internal.base.utils.StringUtils;
import com.zenrivio.csp.internal.constants.ServerNames;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CspSHPContextDataClient {
    private static final String TAG = CspSHPContextDataClient.class.getSimpleName();
    /**
     * This path is appended to each discovered base URL after any trailing slash is removed.
     */
    private static final String SHP_ROUTER_IDS = "/ids.js";
    private static final String COMPONENT_ID = "YOUR_COMPONENT_ID";
    private Context mContext;
    private static final String ROUTER_ID ="router_id";
    private static final String DEVICE_ID ="device_id";

    public CspSHPContextDataClient(Context context){
        mContext = context;
    }

    /**
     * Tries the discovered URLs in order and keeps the first non-null response. It returns null
     * when there are none. A URL that fails is logged and the next one is tried.
     */
    private String doWebRequest(){
        String response = null;
        CspHttpClient httpClient = null;

        CspServiceDiscoveryClient svcClient = new CspServiceDiscoveryClient(mContext);
        ArrayList<String> urls = svcClient.getServersForService(COMPONENT_ID,"get",
                ServerNames.SERVER_SHP_ROUTER.toString());

        if(urls == null || urls.isEmpty())
            return response;

        httpClient = new CspHttpClient(mContext, COMPONENT_ID,
                ServerNames.SERVER_SHP_ROUTER.toString());

        for(String url: urls){
            // Entries that are null, empty or the literal text "null" in any case are skipped
            // rather than requested.
            if(url == null || url.isEmpty() || url.equalsIgnoreCase("null"))
                continue;
            Tracer.i(TAG, "URL ="+url);

            if(url.endsWith("/"))
                url = url.substring(0,url.length()-1 );

            Tracer.i(TAG, "URL after modifying ="+url);

            try {
                CspHttpResponse httpresponse = httpClient.doHttpGet(url + SHP_ROUTER_IDS,
                        COMPONENT_ID);

                // A null response moves on to the next URL; the first non-null response ends the
                // loop even if its body is empty.
                if (httpresponse != null) {
                    response = httpresponse.getResponse();
                    break;
                }
            }catch(CspHttpException e){
                Tracer.e(TAG,e.getMessage());
            }
        }
        return response;
    }

    /**
     * Returns null when the network id is null, when the throttle window has not passed, or when
     * the response has no valid body. Otherwise it returns a data object whose ids may each be
     * null.
     */
    private CspSHPContextData getSHPContextData( String networkid,  CdcPropertyStore cdcStore , boolean fetchOverride){
        if(networkid == null)
            return null;
        String response = null;

        // When fetchOverride is true the timestamp check is skipped; every caller shown here
        // passes false.
        if(!fetchOverride) {
            Tracer.d(TAG, "Checking for ");
            String strsavedTime = cdcStore.get(networkid + "shp_data_collection_time");

            // Skip fetching while the last collection for this network is still recent
            if ( StringUtils.isValidString(strsavedTime)){
                try{
                    // A fixed offset of 259200 is added to the saved time: with a saved time of
                    // 1000 the limit is 260200, so a current time of 200000 returns null without a
                    // request. A timestamp that cannot be parsed is logged and the fetch goes
                    // ahead.
                    long savedTime = Long.parseLong(strsavedTime) + 259200L;
                    if(savedTime > DeviceUtils.getCurrentTime())
                    {
                        Tracer.d(TAG, "Returning null as date is not more than expected");
                        return null;
                    }
                }catch(NumberFormatException e){
                    Tracer.e(TAG,"Exception in canFetchSHPContextData" + e.getMessage());
                }
            }

        }

        response = doWebRequest();

        Tracer.d(TAG, "Response from web request :"+response);
        // The timestamp is written before the response is checked, so a failed or empty fetch also
        // starts a new throttle window for this network.
        String strCurrentTime = String.valueOf(DeviceUtils.getCurrentTime());
        cdcStore.set(networkid + "shp_data_collection_time",strCurrentTime);

        if ( StringUtils.isValidString(response)) {
            HashMap<String, String> parsedResult = parseRouterParams(response);

            Tracer.i(TAG, "parsed hashmape :" + parsedResult);

            if ( parsedResult != null) {
                String routerId = null;
                String deviceId = null;

                routerId = parsedResult.get(ROUTER_ID);
                Tracer.i(TAG, "Router id from map = "+routerId);

                if ( StringUtils.isValidString(routerId)){
                    String key = networkid+"shp_router_id";
                    cdcStore.set(key,routerId);
                }else{
                    routerId = null;
                }

                deviceId = parsedResult.get(DEVICE_ID);
                Tracer.i(TAG, "Dev id from map = "+deviceId);

                // A device id is accepted only if it is longer than 9 characters; it is cached
                // under a global key, not per network.
                if ( StringUtils.isValidString(deviceId)&&deviceId.length()>9){
                    String key = "shp_device_id";
                    cdcStore.set(key,deviceId);

                }else{
                    deviceId = null;
                }

                // An object is returned even when both ids were rejected, so callers must check
                // each getter.
                return new CspSHPContextData(routerId,deviceId);
            }
        }
        return null;
    }

    /**
     * Starts from a map with both keys set to null and fills in each key whose pattern matches.
     * The method always returns a map, with null for keys not found.
     */
    private  HashMap<String,String>  parseRouterParams(String result){

        HashMap<String,String> map = new HashMap<>();
        map.put(ROUTER_ID,null);
        map.put(DEVICE_ID,null);

            for (Map.Entry<String,String> entry:map.entrySet()) {
                String key = entry.getKey();
                // The lookbehind and lookahead capture the text between quotes after the key,
                // compared case-insensitively: router_id = "abc123" yields abc123. The spaces
                // around "=" must match exactly, and only the first match is used.
                Pattern pPattern = Pattern.compile("(?<=" + key + " = \").*?(?=\")",
                        Pattern.CASE_INSENSITIVE);
                Matcher matcher = pPattern.matcher(result);
                if (matcher.find()) {
                    // setValue only replaces a value during iteration and changes no key, so the
                    // entry set can be walked while it is updated.
                    entry.setValue(matcher.group(0));
                }

            }
        return map;

    }
    /**
     * Returns the cached router id for this network, else a freshly fetched one, else "NA", which
     * getFTParams discards.
     */
    public String getRouterId(String networkid){

        CdcPropertyStore cdcStore = new CdcPropertyStore(mContext);
        String key = networkid+"shp_router_id";
        String routerId = cdcStore.get(key);

        if(StringUtils.isValidString(routerId))
            return routerId;

        CspSHPContextData shpdata = getSHPContextData(networkid, cdcStore,false);

        if ( shpdata != null &&  StringUtils.isValidString(shpdata.getRouterId())){
            return shpdata.getRouterId();
        }
        return "NA";
    }

    /**
     * The device id is read from a global key, but the fetch and its throttle timestamp still use
     * the given network id.
     */
    public String getDeviceId(String networkid){
        CdcPropertyStore cdcStore = new CdcPropertyStore(mContext);
        String key = "shp_device_id";
        String deviceId = cdcStore.get(key);
        if(StringUtils.isValidString(deviceId))
            return deviceId;

        CspSHPContextData shpdata = getSHPContextData(networkid, cdcStore,false);
        if ( shpdata != null &&  StringUtils.isValidString(shpdata.getDeviceId())){
            return shpdata.getDeviceId();
        }
        return "NA";
    }

    /**
     * Uses the cached pair only when both ids are valid. Otherwise it fetches, and may return null
     * when throttled or when the request fails.
     */
    public CspSHPContextData getDeviceId() {
        String networkid = DeviceUtils.getCspNetwork(mContext).getNetworkID();
        CdcPropertyStore cdcStore = new CdcPropertyStore(mContext);
        String devId = cdcStore.get("shp_device_id");
        String keyRouterId = networkid + "shp_router_id";
        String routId = cdcStore.get(keyRouterId);
        Tracer.d(TAG, "Values from cache:dev_id="+devId+":router_id:"+ routId);

        if (StringUtils.isValidString(devId)&&StringUtils.isValidString(routId))
            return new CspSHPContextData(routId,devId);

        Tracer.d(TAG, "Device Id or router id not valid");

        return getSHPContextData(networkid, cdcStore,false);
    }

    /**
     * This is an inner class, so each instance holds a reference to the enclosing client. Either
     * id may be null.
     */
    public class CspSHPContextData{
        private String mRouterId;
        private String mDeviceId;

        public CspSHPContextData(String routerId,String deviceId){
            mRouterId = routerId;
            mDeviceId = deviceId;
        }

        public String getDeviceId(){
            return mDeviceId;
        }
        public String getRouterId(){
            return mRouterId;
        }
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("CspSHPContextData{");
            sb.append("mRouterId='").append(mRouterId).append('\'');
            sb.append(", mDeviceId='").append(mDeviceId).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }
}
