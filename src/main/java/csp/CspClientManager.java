/*
 * Keeps one process-wide client for the policy service and sends four kinds of request through it:
 * fetching the client id, fetching policy, registering the policy-refresh event, and sending the
 * app's parameters. Each ensureClientAnd* entry runs its request at once when the client is
 * connected. Otherwise it records a request code and calls initializeClient, which queues the code
 * and connects a single client. On success that client runs every queued code; on stop or failure
 * it drops them all and reports one error. Results are written into the policy and branding
 * preference stores, and the static listener is told to refresh, update protection rules or show
 * an error.
 */
package csp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zenrivio.csp.common.api.ConnectionResult;
import com.zenrivio.csp.common.api.CspApiClient;
import com.zenrivio.csp.common.api.exception.CspGeneralException;
import com.zenrivio.csp.common.interfaces.IResultCallback;
import com.zenrivio.csp.common.interfaces.IServiceConnectionListener;
import com.zenrivio.csp.core.CoreAPI;
import com.zenrivio.csp.core.result.GetClientIdResult;
import com.zenrivio.csp.core.result.GetPolicyItemResult;
import com.zenrivio.csp.core.result.GetPolicyResult;
import com.zenrivio.csp.core.result.RegisterEventResult;
import com.zenrivio.csp.core.result.SetParamsForAppResult;
import com.zenrivio.safeconnect.framework.core.MSCIntents;
import com.zenrivio.safeconnect.framework.datastorage.BrandingPrefs;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.logging.LoggerFacade;

import app.network.DeviceUtils2;

import branding.ImageUrlResolver;

/**
 * All members are static, so every caller in the process shares one client, one pending queue, one
 * request code and one listener.
 */
public class CspClientManager {
	/**
	 * Replaced by initializeClient each time it builds a client. The request methods pass it as
	 * is, so they rely on it having been built and connected first, which the ensureClientAnd*
	 * methods and initializeForClientId check.
	 */
	public static CspApiClient sCspApiClient;
	/** Pending request once the client connects: 1 client id, 2 policy, 3 event, 4 params; -1 when none. */
	public static int sCurrentRequestType = -1;
	/**
	 * May be null; every notification in this class checks for null first, so with no listener the
	 * results are still stored but nobody is told.
	 */
	public static CspListener cspListener;
	/** Requests waiting for the client being connected, in the order asked. */
	private static final java.util.ArrayList<Integer> sPendingRequests = new java.util.ArrayList<>();

	public static int getRequestType() {
		return sCurrentRequestType;
	}

	/**
	 * Returns the value it was given, not the previous one; it only sets the code that the next
	 * initializeClient call queues.
	 */
	public static int setRequestType(int sCurrentRequestType) {
		CspClientManager.sCurrentRequestType = sCurrentRequestType;
		return sCurrentRequestType;
	}

	/**
	 * The start* wrappers are what onSuccess runs for codes 1 to 4; they add nothing to the
	 * methods they call.
	 */
	public static void startFetchClientId(final Context context) {
		fetchClientId(context);
	}

	public static void startFetchPolicy(final Context context) {
		fetchPolicy(context);
	}

	public static void startRegisterEvent(final Context context) {
		registerPolicyEvent(context);
	}

	public static void startSendParams(final Context context) {
		sendParamsToFetch(context);
	}

	public static CspListener getListener() {
		return  cspListener;
	}

	public static CspApiClient getClient() {
		return sCspApiClient;
	}

	/**
	 * Not a pure check: through parsePremiumCountrySetting it also writes the protection
	 * preference when a matching entry is found.
	 */
	public static boolean isPremiumCountry(String uesrUIinput, Context context) {

		return parsePremiumCountrySetting(uesrUIinput, context);
	}

	/**
	 * This will check whether client is connected or not.
	 * If client not initialized/connected, it will be initialized and once connected, policy will be fetched.
	 * If client is already initialized, it will fetch policy immediately.
	 */
	public static void ensureClientAndFetchPolicy (final Context context) {
		// A client that exists but is still connecting fails this test, so the request is queued
		// by initializeClient and runs when that connection succeeds.
		if (sCspApiClient != null && sCspApiClient.isConnected()) {
			/**Client is already connected, fetch Policy immediately*/
			fetchPolicy(context);
		} else {
			/**Client is requested first*/
			sCurrentRequestType = 2;
			// The code must be set before this call, since initializeClient queues whatever
			// sCurrentRequestType holds at that moment.
			initializeClient(context);
		}
	}

	public static void fetchClientId (final Context context) {

		if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG))
			LoggerFacade.debug("CSPUtils", "MSC.csp.fetchCSPClientId");

		// Asks for the id tied to the stored app id; the answer arrives later in onResult, so this
		// method returns before anything is stored.
		CoreAPI.SERVICES.getClientId(sCspApiClient,
				PolicyPreferenceStore.getInstance(context).getCspAppId()).setResultCallback(new IResultCallback<GetClientIdResult>() {
			@Override
			public void onResult(GetClientIdResult clientIdResult) {

				String clientId = clientIdResult.getClientId();
				if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG))
					LoggerFacade.debug("CSPUtils", "MSC.csp client id = "+clientId);

				PolicyPreferenceStore ps = null;

				// A null value, empty text or the literal text "null" in any case counts as no id:
				// nothing is stored and the listener gets the result's error description instead
				// of a refresh.
				if (clientId != null && !TextUtils.isEmpty(clientId) && !"null".equalsIgnoreCase(clientId)) {
					ps = PolicyPreferenceStore.getInstance(context);
					ps.setCspClientId(clientIdResult.getClientId());
					if (getListener() != null) {
						getListener().refresh();
					}
				} else if (getListener() != null) {
					getListener().reportError(clientIdResult.getErrorInfo().getErrorDescription());
				}
			}
		});
	}

	public static void fetchPolicy (final Context context){
		if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG))
			LoggerFacade.debug("CSPUtils", "MSC.csp.fetchPolicy");

		// The whole policy is fetched, but its result is only logged; once it arrives, each
		// setting is asked for separately by key and stored in its own callback, and nothing here
		// orders those callbacks.
		CoreAPI.SERVICES.getPolicy (sCspApiClient,
				PolicyPreferenceStore.getInstance(context).getCspAppId()).setResultCallback(new IResultCallback<GetPolicyResult>() {
			@Override
			public void onResult(GetPolicyResult policyResult) {
				if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG))
					LoggerFacade.debug("CSPUtils", "MSC.csp.CSPPolicy, policy = "+policyResult.getPolicy());

				// Each item is read by its dotted key under the same app id, through getClient, so
				// the client current when the policy result arrives is the one used.
				CoreAPI.SERVICES.getPolicyItem (getClient(), PolicyPreferenceStore.getInstance(context).getCspAppId(),
						"policy_general_settings.NewVersion").setResultCallback(new IResultCallback<GetPolicyItemResult>() {
					@Override
					public void onResult(GetPolicyItemResult policyItemResult) {
						if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG))
							LoggerFacade.debug("CSPUtils", "MSC.csp.CSPPolicy, NewVersion = "+ policyItemResult.getValue());
						// A missing value is stored as empty text, so a setting absent from the
						// policy clears what an earlier fetch stored; most items below follow the
						// same rule.
						PolicyPreferenceStore.getInstance(context).setAppNewerVersion((policyItemResult != null && policyItemResult.getValue() != null) ? policyItemResult.getValue() : "");
					}
				});

				CoreAPI.SERVICES.getPolicyItem (getClient(), PolicyPreferenceStore.getInstance(context).getCspAppId(),
						"policy_general_settings.Plans").setResultCallback(new IResultCallback<GetPolicyItemResult>() {
					@Override
					public void onResult(GetPolicyItemResult policyItemResult) {
						if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG))
							LoggerFacade.debug("CSPUtils", "MSC.csp.CSPPolicy, Plans = "+policyItemResult.getValue());

						// Unlike the other items, an empty or missing plans value is skipped, so
						// the plans from an earlier fetch are kept.
						if(policyItemResult != null && !TextUtils.isEmpty(policyItemResult.getValue()))
							PolicyPreferenceStore.getInstance(context).setPurchasePlansJson(policyItemResult.getValue());
					}
				});

				// Fetched once here and shared by the item callbacks below, which all write into
				// this one instance.
				final BrandingPrefs brandingPrefs = BrandingPrefs.getInstance(context);
				CoreAPI.SERVICES.getPolicyItem (getClient(), PolicyPreferenceStore.getInstance(context).getCspAppId(),
						"policy_general_settings.renew_url").setResultCallback(new IResultCallback<GetPolicyItemResult>() {
					@Override
					public void onResult(GetPolicyItemResult policyItemResult) {
						if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG))
							LoggerFacade.debug("CSPUtils", "MSC.csp.CSPPolicy, renew_url = "+ policyItemResult.getValue());
						brandingPrefs.setRenewUrl((policyItemResult != null && policyItemResult.getValue() != null) ? policyItemResult.getValue() : "");
					}
				});

				CoreAPI.SERVICES.getPolicyItem (getClient(), PolicyPreferenceStore.getInstance(context).getCspAppId(),
						"policy_general_settings.support_url").setResultCallback(new IResultCallback<GetPolicyItemResult>() {
					@Override
					public void onResult(GetPolicyItemResult policyItemResult) {
						if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG))
							LoggerFacade.debug("CSPUtils", "MSC.csp.CSPPolicy, support_url = "+policyItemResult.getValue());
						brandingPrefs.setSupportUrl((policyItemResult != null && policyItemResult.getValue() != null) ? policyItemResult.getValue() : "");
					}
				});

				CoreAPI.SERVICES.getPolicyItem (getClient(), PolicyPreferenceStore.getInstance(context).getCspAppId(),
						"policy_general_settings.myaccount_show_email").setResultCallback(new IResultCallback<GetPolicyItemResult>() {
					@Override
					public void onResult(GetPolicyItemResult policyItemResult) {
						if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG))
							LoggerFacade.debug("CSPUtils", "MSC.csp.CSPPolicy, myaccount_show_email = "+policyItemResult.getValue());
						brandingPrefs.setShowMyAccountEmail((policyItemResult != null && policyItemResult.getValue() != null) ? policyItemResult.getValue() : "");
					}
				});

				CoreAPI.SERVICES.getPolicyItem (getClient(), PolicyPreferenceStore.getInstance(context).getCspAppId(),
						"policy_general_settings.myaccount_show_logout").setResultCallback(new IResultCallback<GetPolicyItemResult>() {
					@Override
					public void onResult(GetPolicyItemResult policyItemResult) {
						if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG))
							LoggerFacade.debug("CSPUtils", "MSC.csp.CSPPolicy, myaccount_show_logout = "+policyItemResult.getValue());
						brandingPrefs.setShowMyAccountLogout((policyItemResult != null && policyItemResult.getValue() != null) ? policyItemResult.getValue() : "");
					}
				});

				CoreAPI.SERVICES.getPolicyItem (getClient(), PolicyPreferenceStore.getInstance(context).getCspAppId(),
						"policy_general_settings.affiliate_name").setResultCallback(new IResultCallback<GetPolicyItemResult>() {
					@Override
					public void onResult(GetPolicyItemResult policyItemResult) {
						if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG))
							LoggerFacade.debug("CSPUtils", "MSC.csp.CSPPolicy, Partner Name = "+ policyItemResult.getValue());
						brandingPrefs.setPartnerName((policyItemResult != null && policyItemResult.getValue() != null) ? policyItemResult.getValue() : "");
					}
				});

				CoreAPI.SERVICES.getPolicyItem (getClient(), PolicyPreferenceStore.getInstance(context).getCspAppId(),
						"policy_general_settings.affiliate_icon_mobile").setResultCallback(new IResultCallback<GetPolicyItemResult>() {
					@Override
					public void onResult(GetPolicyItemResult policyItemResult) {
						if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG))
							LoggerFacade.debug("CSPUtils", "MSC.csp.CSPPolicy, affiliate_icon_mobile_url = "+policyItemResult.getValue());
						// The resolver gets the new value and the currently stored URL, with null
						// passed as empty text, and whatever it returns replaces the stored URL.
						String url = ImageUrlResolver.getInstance(context).resolve(policyItemResult.getValue(), brandingPrefs.getStoredUrl()==null?"":brandingPrefs.getStoredUrl());
						brandingPrefs.setStoredUrl(url);
					}
				});

				CoreAPI.SERVICES.getPolicyItem (getClient(), PolicyPreferenceStore.getInstance(context).getCspAppId(),
						"policy_general_settings.carrier_id").setResultCallback(new IResultCallback<GetPolicyItemResult>() {
					@Override
					public void onResult(GetPolicyItemResult policyItemResult) {
						if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG))
							LoggerFacade.debug("CSPUtils", "MSC.csp.CSPPolicy, Carrier ID = "+policyItemResult.getValue());
						brandingPrefs.setCarrierId((policyItemResult != null && policyItemResult.getValue() != null) ? policyItemResult.getValue() : "");
					}
				});

				CoreAPI.SERVICES.getPolicyItem (getClient(), PolicyPreferenceStore.getInstance(context).getCspAppId(),
						"policy_general_settings.show_share_app").setResultCallback(new IResultCallback<GetPolicyItemResult>() {
					@Override
					public void onResult(GetPolicyItemResult policyItemResult) {
						if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG))
							LoggerFacade.debug("CSPUtils", "MSC.csp.CSPPolicy, show_share_app = "+policyItemResult.getValue());
						brandingPrefs.setShowShareApp((policyItemResult != null && policyItemResult.getValue() != null) ? policyItemResult.getValue() : "");
					}
				});

				CoreAPI.SERVICES.getPolicyItem (getClient(), PolicyPreferenceStore.getInstance(context).getCspAppId(),
						"policy_general_settings.affiliate_type").setResultCallback(new IResultCallback<GetPolicyItemResult>() {
					@Override
					public void onResult(GetPolicyItemResult policyItemResult) {
						if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG))
							LoggerFacade.debug("CSPUtils", "MSC.csp.CSPPolicy, affiliate_type = "+policyItemResult.getValue());
						brandingPrefs.setAffiliateType((policyItemResult != null && policyItemResult.getValue() != null) ? policyItemResult.getValue() : "");
						// Only the affiliate_type callback asks the listener to refresh, so a
						// refresh may come before or after the other settings are stored.
						if(getListener() != null) {
							getListener().refresh();
						}
					}
				});

				CoreAPI.SERVICES.getPolicyItem (getClient(), PolicyPreferenceStore.getInstance(context).getCspAppId(),
						"policy_general_settings.settings_premium_bycountry").setResultCallback(new IResultCallback<GetPolicyItemResult>() {
					@Override
					public void onResult(GetPolicyItemResult policyItemResult) {
						if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG))
							LoggerFacade.debug("CSPUtils", "MSC.csp.CSPPolicy, premium_bycountry = "+policyItemResult.getValue());
						// The raw setting is stored first, then parsed; the parse itself may
						// overwrite the protection preference when an entry matches the device.
						PolicyPreferenceStore.getInstance(context).setPremiumCountry((policyItemResult != null && policyItemResult.getValue() != null) ? policyItemResult.getValue() : "");
						boolean premiumPref = isPremiumCountry((policyItemResult != null && policyItemResult.getValue() != null) ? policyItemResult.getValue() : "", context);
						if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG))
							LoggerFacade.debug("CSPUtils", "MSC.csp.CSPPolicy, premium_bycountry,pref" + premiumPref + " int=" + PolicyPreferenceStore.getInstance(context).getVpnManuallyStopped());
						// A matched country setting only pushes new rules when the VPN-stopped
						// value is -1; otherwise the preference is stored but the listener is not
						// told.
						if(getListener() != null && premiumPref && PolicyPreferenceStore.getInstance(context).getVpnManuallyStopped() == -1) {
							getListener().updateProtectionRules();
							if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG))
								LoggerFacade.debug("CSPUtils", "MSC.csp.CSPPolicy, premium_bycountry, call cspProtectionRuleUpdate listener:" + getListener());
						}
						// With no country match, the general default applies instead and is
						// fetched as one more item.
						if(!premiumPref) {
							CoreAPI.SERVICES.getPolicyItem(getClient(), PolicyPreferenceStore.getInstance(context).getCspAppId(),
									"policy_general_settings.settings_default").setResultCallback(new IResultCallback<GetPolicyItemResult>() {
								@Override
								public void onResult(GetPolicyItemResult policyItemResult) {
									if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG))
										LoggerFacade.debug("CSPUtils", "MSC.csp.CSPPolicy, settings_default = "+policyItemResult.getValue());
									// Starts at 1 so that a missing or non-numeric value such as
									// "abc" leaves rule 1; Integer.valueOf throws on null and on
									// text that is not a whole number.
									int protectionRules = 1;
									try {
										protectionRules = Integer.valueOf(policyItemResult.getValue());
									} catch (Exception e) {
										if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG))
											LoggerFacade.debug("CSPUtils", "MSC.csp.CSPPolicy, Unable to parse number for settings_default");
									}
									PolicyPreferenceStore ps = PolicyPreferenceStore.getInstance(context);
									// When the stored previous affiliate id differs from the
									// current one, the default is applied even if the user changed
									// the setting, and only 1, 2 or 3 are kept: a value of 5
									// becomes 1.
									if ((ps.getPreviousAffId()) != (ps.getMscAffId())) {
										if (protectionRules != 1 && protectionRules != 2 && protectionRules != 3) {
											protectionRules = 1;
										}
										if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG))
											LoggerFacade.debug("CSPUtils", "Protection Preference is set 1");
										ps.setProtectionPreference(protectionRules);
										if(getListener() != null) {
											getListener().updateProtectionRules();
										}
									}
									else {
										// With the same affiliate, the default is stored only if
										// the user has not changed the setting and the VPN-stopped
										// value is -1; this branch stores the parsed number
										// without the 1 to 3 check, so 7 is stored as 7.
										if (!ps.isSettingPreferenceManuallyChanged() && (ps.getVpnManuallyStopped() == -1)) {
											if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG))
												LoggerFacade.debug("CSPUtils", "Protection Preference is set 2");
											ps.setProtectionPreference(protectionRules);
											if(getListener() != null) {
												getListener().updateProtectionRules();
											}
										}
									}

								}
							});
						}
					}
				});
			}
		});
	}

    /**
     * This will initialize the CSP client as request type. After initialization it will respective for specific
     * handling.
     */
    public static void initializeClient(final Context context) {
        if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG)) {
            LoggerFacade.debug("CSPUtils", "MSC.csp.initializeCSPClientAndProceed, sCurrentReqType = " + sCurrentRequestType);
        }

        // Built on every call, but attached only when this call goes on to build the client; if
        // another connection is under way it is discarded at the early return.
        IServiceConnectionListener serviceConnectionListener = new IServiceConnectionListener() {
            @Override
            public void onSuccess(ConnectionResult connectionResult) {
                if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG))
                    LoggerFacade.debug("CSPUtils", "MSC.csp.initializeCSPClient.onSuccess = " + connectionResult.getStatusMessage());
                // Runs every request queued by the ensureClientAnd* or initializeForClientId
                // callers while this client connected. The codes are listed on sCurrentRequestType.
                Integer[] requests;
                // The queue is copied and emptied under the lock, then run outside it, so a
                // request queued while these run is not part of this batch.
                synchronized (sPendingRequests) {
                    requests = sPendingRequests.toArray(new Integer[0]);
                    sPendingRequests.clear();
                }
                // Codes are started in the order queued, duplicates included. Example: codes 2
                // then 4 run fetchPolicy, then sendParamsToFetch, whose success fetches the policy
                // again; -1 and unknown codes fall to default and do nothing.
                for (int request : requests) {
                switch (request) {
                    case 1:
                        startFetchClientId(context);
                        break;
                    case 4:
                        startSendParams(context);
                        break;
                    case 3:
                        startRegisterEvent(context);
                        break;
                    case 2:
                        startFetchPolicy(context);
                        break;
                    default:
                        break;
                }
                }
            }
            @Override
            public void onStop(ConnectionResult connectionResult) {
                if (LoggerFacade.isLoggable("CSPUtils", Log.ERROR))
                    LoggerFacade.error("CSPUtils", "MSC.csp" + ("initializeCSPClient") + ".onStop = " + connectionResult.getStatusMessage() + "  sCurrentReqType: " + sCurrentRequestType);
                // Resets the code and drops the whole queue, so every request waiting on this
                // client is lost and the listener gets one error for all of them.
                sCurrentRequestType = -1;
                dropPendingAndReport(connectionResult.getStatusMessage());
            }

            @Override
            public void onFailure(ConnectionResult connectionResult) {
                if (LoggerFacade.isLoggable("CSPUtils", Log.ERROR)) {
                    LoggerFacade.error("CSPUtils", "MSC.csp" + ("initializeCSPClient") + ".onFailure = " + connectionResult.getStatusMessage() + "  sCurrentReqType: " + sCurrentRequestType);
                }
                // Same handling as onStop: a later ensureClientAnd* call finds the queue empty and
                // builds a new client.
                sCurrentRequestType = -1;
                dropPendingAndReport(connectionResult.getStatusMessage());
            }
        };
        synchronized (sPendingRequests) {
            // Whatever code is current is queued, including -1 if initializeClient is called
            // directly without setting one; a queue longer than one means an earlier call is still
            // connecting.
            sPendingRequests.add(sCurrentRequestType);
            // A client is already connecting: it runs this request too once connected.
            if (sPendingRequests.size() > 1) {
                return;
            }
        }
        try {
			// A new client is built unless one is connecting, and this listener belongs only to it.
			sCspApiClient = new CspApiClient.Builder(context).addAPI(CoreAPI.CORE_API_INSTANCE).addServiceConnectionListener(serviceConnectionListener).build();
            // Only this path connects a client; the queued code runs from onSuccess, not from
            // here.
            sCspApiClient.connect();
        } catch (CspGeneralException e) {
            if (LoggerFacade.isLoggable("CSPUtils", Log.ERROR))
                LoggerFacade.error("CSPUtils", "MSC.csp client id CspGeneralException = " + e.getExceptionMsg() + ", "+ e.getExceptionDescription() + "  sCurrentReqType: " + sCurrentRequestType);
            sCurrentRequestType = -1;
            // Builder or connect failure: the pending requests are dropped and reported.
            dropPendingAndReport(e.getCspErrorInfo().getErrorDescription());
        }
    }

    /**
     * Clearing the queue first lets the next initializeClient call build a new client: with
     * entries left, it would see a size above one and return without connecting.
     */
    private static void dropPendingAndReport(String error) {
        synchronized (sPendingRequests) {
            sPendingRequests.clear();
        }
        if (getListener() != null) {
            getListener().reportError(error);
        }
    }

	/**
	 * Same pattern as ensureClientAndFetchPolicy, with code 3 for the event registration.
	 */
	public static void ensureClientAndRegisterEvent(final Context context) {
		if (sCspApiClient != null && sCspApiClient.isConnected()) {
			/**Client is already connected, register Event immediately*/
			registerPolicyEvent(context);
		} else {
			/**Client is requested first*/
			sCurrentRequestType = 3;
			initializeClient(context);
		}
	}

	public static void registerPolicyEvent(final Context context) {
		if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG))
			LoggerFacade.debug("CSPUtils", "MSC.csp.registerEvent");
				// The request carries the event category and id plus an intent filter and a
				// receiver class name.
				JSONObject requestJson = new JSONObject();

                    // If a put throws, the keys already added are still sent, since the request
                    // goes out after the catch.
                    try {
                    requestJson.put("eventcategory", "core");
                        requestJson.put("eventid", "policyrefresh");
                        requestJson.put ("intent_filter", MSCIntents.CSP_POLICY_RECEIVER);
                        requestJson.put ("reciever", "com.zenrivio.safeconnectui.core.MSCIntentReceiver");
                    } catch (Exception e) {
                    LoggerFacade.error("CSPUtils", "MSC.csp.Error in generating json " + e.getMessage());
                    }
                if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG))
                    LoggerFacade.debug("CSPUtils", "MSC.csp.registerEvent.requestJSON = " + requestJson.toString());
		CoreAPI.SERVICES.registerEvent(sCspApiClient,
				PolicyPreferenceStore.getInstance(context).getCspAppId(),
				requestJson.toString(), null).setResultCallback(new IResultCallback<RegisterEventResult>() {
					@Override
					public void onResult(RegisterEventResult registerEventResult) {
						// The result is only logged; a failed registration is not reported to the
						// listener and is not retried.
						LoggerFacade.debug("CSPUtils", "MSC.csp.registerEvent.getStatus = " + registerEventResult.getStatus().isSuccess());
						registerEventResult.getStatus().isSuccess();
					}
				});
	}

	public static void sendParamsToFetch(final Context context) {
		if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG))
			LoggerFacade.debug("CSPUtils", "MSC.csp.setCSPParamsToFetch");

		JSONObject additionalInfo = new JSONObject();
		try {
			additionalInfo.put("PkgId", PolicyPreferenceStore.getInstance(context).getMscPkgId());
			additionalInfo.put("Platform", "Android");
		} catch (Exception e) {
			LoggerFacade.error("CSPUtils", "MSC.csp.Error in generating json " + e.getMessage());
		}

		// The body takes the form {"affid": affiliate id, "additional_info": {"PkgId": package id,
		// "Platform": "Android"}}; a failed put leaves that key out, but the rest is still sent.
		JSONObject obj = new JSONObject();
		try {
			obj.put("affid", PolicyPreferenceStore.getInstance(context).getMscAffId());
			obj.put("additional_info", additionalInfo);
		} catch (Exception e) {
			LoggerFacade.error("CSPUtils", "MSC.csp.Error in generating json " + e.getMessage());
		}
		if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG))
			LoggerFacade.debug("CSPUtils", "MSC.csp.setCSPParamsToFetch.requestJSON = " + obj.toString());

		CoreAPI.SERVICES.setParamsForApp(sCspApiClient, PolicyPreferenceStore.getInstance(context).getCspAppId(), "csp_policy", obj.toString(), false)
				.setResultCallback(new IResultCallback<SetParamsForAppResult>() {
					@Override
					public void onResult(SetParamsForAppResult setParamsForAppResult) {
						if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG)) {
							LoggerFacade.debug("CSPUtils", "MSC.csp.setCSPParamsToFetch.getStatus = " + setParamsForAppResult.getStatus().isSuccess());
						}
						// Only a successful set starts a policy fetch, so the policy is read after
						// the service has the new parameters; a failure is neither reported nor
						// retried.
						if (setParamsForAppResult.getStatus().isSuccess()) {
							startFetchPolicy(context);
						}
					}
				});
	}

	/**
	 * Replaces any earlier listener; passing null turns notifications off.
	 */
	public static void setListener(CspListener listener) {
		cspListener = listener;
	}

	/**
	 * Code 4: once connected, sending the parameters also leads to a policy fetch on success.
	 */
	public static void ensureClientAndSetParams(final Context context) {
		if (sCspApiClient != null && sCspApiClient.isConnected()) {
			/**Client is already connected, send params immediately*/
			sendParamsToFetch(context);
		} else {
			/**Client is requested first*/
			sCurrentRequestType = 4;
			initializeClient(context);
		}
	}

    /**
     * Returns true only when the setting is non-empty, the subscription type is Premium in any
     * case, the user has not changed the setting by hand, and an entry matches with a whole-number
     * VPNSetting; only then does it also store that number as the protection preference.
     */
    public static boolean parsePremiumCountrySetting(String premiumCountrySetting, Context context) {
        PolicyPreferenceStore policyPref = PolicyPreferenceStore.getInstance(context);
        String subType = policyPref.getSubscriptionType();
        if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG)) {
            LoggerFacade.debug("CSPUtils", "subscriptionType:" + subType + " ,isPrefManuallyChanged:" +
                    policyPref.isSettingPreferenceManuallyChanged());
        }

        if (premiumCountrySetting != null && !premiumCountrySetting.isEmpty() && subType.equalsIgnoreCase("Premium")
                && !policyPref.isSettingPreferenceManuallyChanged()) {
            JSONArray jsonArray = null;
            try {
                // Text that is not a JSON array throws JSONException here; that, a non-object
                // entry or a missing Culture or VPNSetting key ends the search with false.
                jsonArray = new JSONArray(premiumCountrySetting);
                // The first matching entry decides: its setting is used, or if it is not a number
                // the loop stops and false is returned. Example:
                // [{"Culture":"en-US","VPNSetting":"2"}] on a device whose locale code is en-US
                // stores 2 and returns true.
                for (int len = 0; len < jsonArray.length(); len++) {
                    JSONObject c = jsonArray.getJSONObject(len);
                    String culture = c.getString("Culture");
                    if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG)) {
                        LoggerFacade.debug("CSPUtils", "cspPremiumCountrySetting: culture is:" + culture +
                                " DeviceUtils.getCulture(context):" + DeviceUtils2.getLocaleCode(context));
                    }

                    // Use this entry's setting if its culture matches the device culture or the affiliate id is 1094
                    if (culture.equalsIgnoreCase(DeviceUtils2.getLocaleCode(context)) ||
                            policyPref.getMscAffId() == 1094) {
                        // With affiliate id 1094 the first entry matches whatever its culture, so
                        // the array's order picks the setting.
                        String vpnsetting = c.getString("VPNSetting");
                        if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG)) {
                            LoggerFacade.debug("CSPUtils", "cspPremiumCountrySetting: setting received for culture:"
                                    + culture + " is " + vpnsetting);
                        }

                        try {
                            policyPref.setProtectionPreference(Integer.parseInt(vpnsetting));
                            return true;
                        } catch (Exception e) {
                            if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG))
                                LoggerFacade.debug("CSPUtils", "cspPremiumCountrySetting: Exception while parsing to integer");
                        }
                        break;
                    }
                }
            } catch (JSONException e) {

                if (LoggerFacade.isLoggable("CSPUtils", Log.DEBUG)) {
                    LoggerFacade.debug("CSPUtils", "cspPremiumCountrySetting: JSONException: " + e);
                }
            }
        }
        return false;
    }

	/**
	 * This API will be used to initialize CSP client and fetch client id.
	 */
	public static void initializeForClientId(final Context context) {
		// Type 1 makes onSuccess fetch the client id. A connected client fetches it at once.
		if (sCspApiClient != null && sCspApiClient.isConnected()) {
			fetchClientId(context);
			return;
		}
		sCurrentRequestType = 1;
		initializeClient(context);
	}

}
