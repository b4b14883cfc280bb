/*
 * Holds the fields of a context enrollment request and turns them into a flat JSON object with
 * toJSON. Getters replace null strings with empty ones and a null params map with a new empty map,
 * so toJSON never writes a null value for the fixed keys.
 */
package com.zenrivio.csp.internal.base.enrollment.context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class CspEnrollmentReqInternal 
{	
	private static final String JSON_ADDITIONAL_INFO = "additional_info", JSON_SDK_VERSION = "sdk_version", JSON_APP_ID = "application_id", 
			                    JSON_CLIENT_ID = "client_id", JSON_CSP_FEATURE_STATUS="CSP_Feature_Status";


	private String clientId;
	private String appId;
	private String sdkVersion;
	private HashMap<String, String> params;
	private String additionalInfo;
	private String cspFeatureStatus;
	
	public String getAdditionalInfo()
	{
		return (additionalInfo == null) ? "" : additionalInfo;
	}
	
	public String getAppId()
	{
		return (appId == null) ? "" : appId;
	}
	public String getClientId()
	{
		return (clientId == null) ? "" : clientId;
	}
	
	public String getCspFeatureStatus() {
		return (cspFeatureStatus== null? "": cspFeatureStatus);
	}

	/**
	 * The empty map returned for null params is not stored, so entries added to it are lost.
	 */
	public HashMap<String, String> getParams()
	{
		return (params == null) ? new HashMap<String, String>() : params;
	}
	
	public String getSdkVersion()
	{
		return (sdkVersion == null) ? "" : sdkVersion;
		
	}
	
	public void setAdditionalInfo(String info)
	{
		additionalInfo = info;
	}
	
	public void setAppId(String appId)
	{
		this.appId = appId;
	}
	
	public void setClientId(String clientId)
	{
		this.clientId = clientId;
	}

	public void setCspFeatureStatus(String featureStatus) {
		this.cspFeatureStatus = featureStatus;
	}

	public void setParams(HashMap<String, String> params)
	{
		this.params = params;
	}
	
	public void setSdkVersion(String sdkVersion)
	{
		this.sdkVersion = sdkVersion;
	}
	
	public Object toJSON()
	{
		JSONObject json = new JSONObject();

		try
		{
			String str = getClientId(); 
		
			json.put(JSON_CLIENT_ID, str);

			json.put(JSON_APP_ID, getAppId());
			json.put(JSON_SDK_VERSION, getSdkVersion());

			json.put(JSON_ADDITIONAL_INFO, getAdditionalInfo());
			json.put(JSON_CSP_FEATURE_STATUS, getCspFeatureStatus());

			// Extra params are added after the fixed keys, so a param named like one of them, such
			// as client_id, replaces that fixed value in the output.
			HashMap<String, String> params = getParams();
			
			for(Map.Entry<String, String> entry : params.entrySet())
			{
				json.put(entry.getKey(), entry.getValue());
			}
		}
		catch(Exception e)
		{
		}
		
		// Any exception thrown by put is swallowed, so the returned object may hold only the keys
		// written before it.
		return json;
	}
}
