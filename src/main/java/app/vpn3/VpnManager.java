/*
 * Implements the VpnServiceFacade on top of the VPN client library and converts each client
 * callback into the facade's callback and exception types. initialize reads the license settings.
 * The access token and device id live in PolicyStore: saveToken writes them on login and logout,
 * and they are read back whenever a request must log in again. getPlanStatus, fetchCountryList,
 * the start methods and purchasePlan check isConnected; when it is false they run login first,
 * start the real call from its success callback, and wrap a login failure in the requester's own
 * exception type. Client errors become SDKException codes through mapNetworkErrorFor and
 * mapApiErrorFor, which the adapter classes share.
 */
package app.vpn3;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.zenrivio.android.vpn.exception.CountryListNotFoundException;
import com.zenrivio.android.vpn.exception.GetPlanStatusException;
import com.zenrivio.android.vpn.exception.LoginException;
import com.zenrivio.android.vpn.exception.LogoutException;
import com.zenrivio.android.vpn.exception.PurchaseException;
import com.zenrivio.android.vpn.exception.SDKException;
import com.zenrivio.android.vpn.exception.StartVPNException;
import com.zenrivio.android.vpn.exception.StopVPNException;
import com.zenrivio.android.vpn.result.callback.CountryListCallback;
import com.zenrivio.android.vpn.result.callback.GetPlanStatusCallback;
import com.zenrivio.android.vpn.result.callback.LoginCallback;
import com.zenrivio.android.vpn.result.callback.LogoutCallback;
import com.zenrivio.android.vpn.result.callback.PurchaseCallback;
import com.zenrivio.android.vpn.result.callback.StartVPNCallback;
import com.zenrivio.android.vpn.result.callback.StopVPNCallback;
import com.zenrivio.android.vpn.result.data.RemainingTraffic;
import com.zenrivio.android.vpn.result.data.ServerCredentials;
import com.zenrivio.android.vpn.result.data.User;
import com.zenrivio.android.vpn.result.data.VPNState;
import com.zenrivio.android.vpn.result.listener.TrafficListener;
import com.zenrivio.android.vpn.result.listener.VpnStateListener;
import com.lanrinor.pub.aidl.VpnConnectionStatus;
import com.lanrinor.sdk.client.VpnClient;
import com.lanrinor.sdk.client.VpnClientBuilder;
import com.lanrinor.sdk.error.AccountStatusError;
import com.lanrinor.sdk.error.PolarbearApiError;
import com.lanrinor.sdk.listener.VpnStatusListener;
import com.lanrinor.sdk.model.AnalyticEvent;
import com.lanrinor.sdk.model.Country;
import com.lanrinor.sdk.model.DataUsageExtendedModel;
import com.lanrinor.sdk.model.DataUsageResponse;
import com.lanrinor.sdk.model.UserInfo;
import com.lanrinor.sdk.view.PolarCallback;

import app.diagnostics.AppLogger;
import app.policy.PolicyStore;
import settings.Settings;
import settings.StorageManagerDelegate;
import vpn.service.VpnServiceFacade;
import com.zenrivio.safeconnect.framework.encryption.AESEncryption;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Adapts the VPN client library to the VpnServiceFacade interface. One builder holds all settings.
 * Whenever a setting changes (login, applyWhitelist, setRetryCount), the builder is built again;
 * it hands back the same client, keeping its authentication and status listeners. Most operations first make sure the user is
 * authenticated, logging in with the stored access token and carrier id when needed. Error code
 * -201 is reported whenever no client has been built yet.
 */
public class VpnManager implements VpnServiceFacade {

	/**
	 * Static and overwritten by each constructed instance; every PolicyStore lookup in this class
	 * goes through it.
	 */
	public static Context appContext;
	public String tag;

	/**
	 * Null until initialize runs; while it is null, login, applyWhitelist and setRetryCount skip
	 * the rebuild.
	 */
	public VpnClientBuilder builder;
	/**
	 * Reassigned on each rebuild; the anonymous listeners and callbacks read this field when they
	 * fire, not when they were created.
	 */
	public VpnClient client;
	public PreferencesStore prefs;
	/**
	 * Default partner name for login; only initialize replaces it, from the vpn_token setting.
	 */
	public String carrierId = "";
	/**
	 * Facade listeners. The shared statusListener notifies them on every status change, and the
	 * connect listeners tell them CONNECTING. addStateListener keeps duplicates out, and nothing
	 * in this class removes entries.
	 */
	public Vector<VpnStateListener> stateListeners;
	public Map<TrafficListener, PolarCallback> trafficCallbacks;
	/**
	 * Created lazily by getInstance; the constructor is public, so other instances can still be
	 * made.
	 */
	public static VpnManager instance = null;
	/**
	 * The one forwarding listener shared by all facade state listeners, created on the first
	 * addStateListener call that finds a client.
	 */
	public VpnStatusListener statusListener = null;

	public VpnManager(@NonNull Context context) {
		appContext = context.getApplicationContext();
		trafficCallbacks = new HashMap<>();
		stateListeners = new Vector<>();
		prefs = PreferencesStore.getInstance(context);
		tag = VpnManager.class.getName();
	}

	/**
	 * Synchronized so concurrent first calls create one instance; later calls ignore their context
	 * argument.
	 */
	public static synchronized VpnManager getInstance(@NonNull Context context) {
		if (instance == null) {
			instance = new VpnManager(context);
		}
		return instance;
	}

	public void initialize(@NonNull Context context, boolean isLoggingEnable, Class<? extends Activity> configActivity) {

		// Reads server_url, vpn_token and spki_pins from the vpn.license storage; missing keys
		// become empty strings.
		Settings licenseSettings = (Settings) new StorageManagerDelegate(context).getStorage("vpn.license");
		String hostName = licenseSettings.getString("server_url", "");
		carrierId = licenseSettings.getString("vpn_token", "");
		String pin = licenseSettings.getString("spki_pins", "");
		// spki_pins holds the pins joined by '|'; the builder asks for at least two.
		String[] pins = pin.split("\\|");
		AppLogger.logDebug(tag, "server url : " + hostName);
		AppLogger.logDebug(tag, "spkiPins : " + pin);
		AppLogger.logDebug(tag, "mCarrierID : " + carrierId);
		// Only the host name is checked. spki_pins "a|b" gives two pins, while an empty setting
		// splits into a single empty string.
		if (TextUtils.isEmpty(hostName)) {
			throw new IllegalArgumentException("Empty Server URL");
		}
		builder = new VpnClientBuilder(appContext);
		// Some required settings for Polarbear
		builder.setHostname(hostName, pins);
		builder.setPartnerName(carrierId);
		int networkInactivityTimeout = 30;
		TimeUnit networkInactivityTimeoutUnit = TimeUnit.SECONDS;
		builder.setNetworkInactivityTimeout(networkInactivityTimeout, networkInactivityTimeoutUnit);

		// optional settings
		builder.enableKillSwitch(false)
				.enableObfuscation(false)
				.useFallbackApi(true);

		builder.setConfigActivity(configActivity);
		builder.setLoggingEnabled(isLoggingEnable);

		// First build. The later rebuilds from login, applyWhitelist and setRetryCount reuse this
		// builder, so every setting made here carries over.
		client = builder.build();
	}

	@Override
	public void login(String subscriberId, String carrierID, LoginCallback callBack) {
		// A null or empty carrier id falls back to the one read in initialize; the fallback only
		// sets the partner name and is not stored.
		if (carrierID == null || carrierID.isEmpty())
			carrierID = carrierId;
		String finalCarrierID = carrierID;
		if(null != builder) {
			builder.setPartnerName(finalCarrierID);
			client = builder.build();
		}
		// The token is saved before authentication and even when no client exists, so the stored
		// token and device id change whatever the outcome.
		saveToken(subscriberId);
		if (null != client) {
			// The callback is reached only through AuthCallbackAdapter and then
			// UserInfoCallbackAdapter, so login finishes after two round trips.
			client.authenticate(subscriberId, new AuthCallbackAdapter(this, subscriberId, callBack));
		}
		else if (callBack != null)
			callBack.failure(new LoginException(new SDKException(-201)));
	}

	@Override
	public boolean isLoggedIn() {
		// True only when getVpnState gives CONNECTED, which follows the tunnel status; client
		// authentication is what isConnected checks.
		return getVpnState() == VPNState.CONNECTED;
	}

	@Override
	public void logout(LogoutCallback logoutCallback) {
		if(null != client) {
			// Logging out a client that is not authenticated fails with code 1002 and leaves the
			// stored token untouched.
			if (client.isAuthenticated()) {
				client.clearAuthentication();
				// Overwrites the stored access token with an empty one; the device id is then
				// derived again from it by parseCarrierId.
				saveToken("");
				// Authentication is checked again after clearing; only a client that still reports
				// authenticated leads to the -200 failure.
				if (!client.isAuthenticated()) {
					if (logoutCallback != null)
						logoutCallback.success("Logout success");
				} else {
					if (logoutCallback != null)
						logoutCallback.failure(new LogoutException(new SDKException(-200, "failed while logging out!")));
				}
			} else {
				if (logoutCallback != null)
					logoutCallback.failure(new LogoutException(new SDKException(1002)));
			}
		} else if (logoutCallback != null) {
			logoutCallback.failure(new LogoutException(new SDKException(-201)));
		}
	}

	public final String decodeToken(String token) throws UnsupportedEncodingException {
		byte[] decoded;
		try {
			// Flags 10 are URL_SAFE plus NO_WRAP, so '-' and '_' are accepted. A string outside
			// that alphabet throws and takes the decryption path.
			decoded = Base64.decode(token, 10);
		} catch (IllegalArgumentException e) {
			try {
				// Tokens that are not plain Base64 are decrypted first
				token = AESEncryption.decryptString(token, PolicyStore.getInstance(appContext).getEncryptionKey());
				decoded = Base64.decode(token, 10);
			} catch (Exception e1) {
				// Any failure in decryption or in the second decode is reported as
				// UnsupportedEncodingException, which parseCarrierId catches.
				throw new UnsupportedEncodingException();
			}
		}
		return new String(decoded, "UTF8");
	}

	/**
	 * Returns the device id saveToken stored; DataUsageCallbackAdapter compares it with each
	 * device in a usage reply.
	 */
	public final String getStoredTokenValue() {
		return PolicyStore.getInstance(appContext).getDeviceId();
	}

	/**
	 * Returns the carrier id stored in PolicyStore. The retry paths pass it to login as the
	 * carrier id, where an empty value falls back to the carrierId field.
	 */
	public final String getEmail() {
		return PolicyStore.getInstance(appContext).getCarrierId();
	}

	/**
	 * The decoded token needs at least four '-'-separated fields: affiliate id, user id, device id
	 * and country. The ids are standard Base64 (no '-'), and the decoded device id is returned.
	 * Fewer fields give "". If either decode fails, the currently stored device id is returned, so
	 * saveToken leaves it unchanged.
	 */
	public final String parseCarrierId(String token){
		try {
			String decodeToken = decodeToken(token);
			String[] tokens = decodeToken.split("-");
			if (tokens.length >= 4) {
				// For a decoded token with fields A-B-C-D-E, the third field, C, is the one
				// decoded, and fields after the fourth are ignored.
				String deviceId = tokens[2];
				return new String(Base64.decode(deviceId, Base64.NO_WRAP), "UTF8");
			}
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return PolicyStore.getInstance(appContext).getDeviceId();
		}

		return "";
	}

	/**
	 * Called from login and logout; the device id is rewritten on each call with whatever
	 * parseCarrierId chooses.
	 */
	public final void saveToken(String token) {
		PolicyStore.getInstance(appContext).setAccessToken(token);
		String id = parseCarrierId(token);
		PolicyStore.getInstance(appContext).setDeviceId(id);
	}

	@Override
	public void getPlanStatus(GetPlanStatusCallback callBack) {
		// isConnected checks only client authentication, so an authenticated client with the
		// tunnel down still takes the direct path.
		if (isConnected()) fetchPlanStatus(callBack);
		else {
			login(getAccessToken(), getEmail(), new LoginCallback() {
				@Override
				public void success(User user) {
					fetchPlanStatus(callBack);
				}

				@Override
				public void failure(LoginException exception) {
					if (callBack != null)
						callBack.failure(new GetPlanStatusException(exception));
				}
			});
		}
	}

	public final void fetchPlanStatus(GetPlanStatusCallback callBack) {
		if (null != client) {
			final RemainingTraffic remainingTraffic = new RemainingTraffic();
			// A fresh RemainingTraffic for each call, filled across the user-info and data-usage
			// round trips by the two plan-status adapters.
			client.getUser(new PlanStatusCallbackAdapter(this, remainingTraffic, callBack));
		} else {
			if (callBack != null)
				callBack.failure(new GetPlanStatusException(new SDKException(-201)));
		}
	}

	public void fetchCountryList(CountryListCallback callBack) {
		// Same login-first pattern as getPlanStatus; a login failure reaches the caller as
		// CountryListNotFoundException.
		if (isConnected()) fetchCountryList2(callBack);
		else {
			login(getAccessToken(),
					getEmail(),
					new LoginCallback() {
						@Override
						public void success(User user) {
							fetchCountryList2(callBack);
						}

						@Override
						public void failure(LoginException exception) {
							if (callBack != null)
								callBack.failure(new CountryListNotFoundException(exception));
						}
					});
		}
	}

	public void fetchCountryList2(CountryListCallback callBack) {
		if (null != client) {
			client.getCountryList(new PolarCallback() {
				@Override
				public void onNetworkError(Throwable cause) {
					if (callBack != null)
						callBack.failure(new CountryListNotFoundException(mapNetworkErrorFor(cause)));
				}

				@Override
				public void onReachError(Throwable cause) {
					if (callBack != null)
						callBack.failure(new CountryListNotFoundException(mapApiErrorFor(cause)));
				}

				@Override
				public void onCountryListResponse(List<Country> list) {
					// Each library Country is reduced to its connectable ISO code and id; an empty
					// reply gives an empty list to success.
					List<com.zenrivio.android.vpn.result.data.Country> newCountryList = new ArrayList<>();
					for (Country country : list)
						newCountryList.add(new com.zenrivio.android.vpn.result.data.Country(country.getConnectableIso(), country.getConnectableId()));
					if (callBack != null) callBack.success(newCountryList);
				}

				@Override
				public void onTokenExpired() {
					// As in every expired-token handler here, the caller sees code 1066 at once.
					// The login started afterwards has no callback, so nothing retries the country
					// request.
					if (callBack != null)
						callBack.failure(new CountryListNotFoundException(new SDKException(1066)));
					// Attempt re-login with the stored credentials
					login(getAccessToken(),
							getEmail(),
							null);
				}

				@Override
				public void onVpnConnected() {

				}

				@Override
				public void onConnectableSelected(int i) {

				}

				@Override
				public void onPermissionDenied() {

				}

				@Override
				public void onNeedsVpnPermission() {

				}

				@Override
				public void onConnectableIp(@NonNull String s) {

				}

				@Override
				public void onPlanChangeRequested() {

				}

				@Override
				public void onAuthSuccess() {

				}

				@Override
				public void onUserInfo(UserInfo userInfo) {

				}

				@Override
				public void onDataUsageResponse(DataUsageResponse dataUsageResponse) {

				}

				@Override
				public void onAnalyticsSent(AnalyticEvent analyticEvent) {

				}

				@Override
				public void onDataUsageExtendedModel(@NonNull DataUsageExtendedModel dataUsageExtendedModel) {

				}
			});
		} else {
			if (callBack != null)
				callBack.failure(new CountryListNotFoundException(new SDKException(-201)));
		}
	}

	@Override
	public void startVpn(List<String> whiteListPackages, StartVPNCallback callBack) {
		// The whitelist rebuild runs first so the connection made by reset2 uses the new package
		// set; with no builder, the existing client and its settings are used.
		applyWhitelist(whiteListPackages);
		reset2(callBack);
	}

	/**
	 * The servers list is used as the whitelisted package set and pushed to the current client
	 * without a rebuild; the last connection is then made again with it.
	 */
	public void startVpnForServers(List<String> servers, StartVPNCallback callBack) {
		// Duplicate entries collapse in the set, and a null list throws before anything is sent.
		HashSet<String> whitelist = new HashSet<>(servers);
		PolarCallback polarCallback = new PolarCallback() {
			@Override
			public void onNetworkError(Throwable cause) {
				if (callBack != null)
					callBack.failure(new StartVPNException(mapNetworkErrorFor(cause)));
			}

			@Override
			public void onReachError(Throwable cause) {
				if (callBack != null)
					callBack.failure(new StartVPNException(mapApiErrorFor(cause)));
			}

			@Override
			public void onVpnConnected() {
				Log.d(tag, "onVpnConnected: for updateWhiteListPackage for countryCode ");
				// The country reported is the one stored under country_code by the last successful
				// connectCountry, or empty after connectClosest.
				String currentCountryCodeStored = prefs.getString("country_code");
				ServerCredentials serverCredentials = new ServerCredentials();
				serverCredentials.setCountry(currentCountryCodeStored);
				if (callBack != null)
					callBack.success(serverCredentials);
			}

			@Override
			public void onConnectableSelected(int i) {

			}

			@Override
			public void onTokenExpired() {
				if (callBack != null)
					callBack.failure(new StartVPNException(new SDKException(1066)));
				// Attempt re-login with the stored credentials
				login(getAccessToken(),
						getEmail(),
						null);
			}

			@Override
			public void onPermissionDenied() {

			}

			@Override
			public void onNeedsVpnPermission() {

			}

			@Override
			public void onCountryListResponse(List<Country> list) {

			}

			@Override
			public void onConnectableIp(@NonNull String s) {

			}

			@Override
			public void onPlanChangeRequested() {

			}

			@Override
			public void onAuthSuccess() {

			}

			@Override
			public void onUserInfo(UserInfo userInfo) {

			}

			@Override
			public void onDataUsageResponse(DataUsageResponse dataUsageResponse) {

			}

			@Override
			public void onAnalyticsSent(AnalyticEvent analyticEvent) {

			}

			@Override
			public void onDataUsageExtendedModel(@NonNull DataUsageExtendedModel dataUsageExtendedModel) {

			}
		};

		if (isConnected()) {
			// The whitelist goes to the live client without a rebuild, so the builder keeps its
			// earlier package set for later rebuilds.
			client.updateWhiteListPackages(whitelist);
			client.retryLastConnection(polarCallback);
		} else {
			login(getAccessToken(),
					getEmail(),
					new LoginCallback() {
						@Override
						public void success(User user) {
							// client is read when login succeeds; login has just rebuilt it, so
							// this is the client that authenticated.
							client.updateWhiteListPackages(whitelist);
							client.retryLastConnection(polarCallback);
						}

						@Override
						public void failure(LoginException exception) {
							if (callBack != null)
								callBack.failure(new StartVPNException(exception));
						}
					});
		}
	}

	public void reset2(StartVPNCallback callback) {
		if (isConnected()) {
			connectClosest(callback);
		} else {
			login(getAccessToken(),
					getEmail(),
					new LoginCallback() {
						@Override
						public void success(User user) {
							connectClosest(callback);
						}

						@Override
						public void failure(LoginException exception) {
							if (callback != null)
								callback.failure(new StartVPNException(exception));
						}
					});
		}
	}

	@Override
	public void stopVpn(StopVPNCallback stopVPNCallback) {
		if (null != client) {
			// A one-shot listener that removes itself on the first DISCONNECTED status, so
			// complete is called once; other statuses are ignored.
			client.addVpnStatusListener(new VpnStatusListener() {
				@Override
				public void onStatusChanged(@NonNull VpnConnectionStatus vpnConnectionStatus, boolean isAuthenticated) {
					switch (vpnConnectionStatus) {
						case DISCONNECTED:
							client.removeVpnStatusListener(this);
							if (stopVPNCallback != null)
								stopVPNCallback.complete();
							break;
					}
				}
			});
			// Registering the listener first means a DISCONNECTED status that this call causes
			// reaches it.
			client.disconnect();
		} else if (stopVPNCallback != null)
			stopVPNCallback.failure(new StopVPNException(new SDKException(-201)));
	}

	public void startVpnForCountry(String countryCode, List<String> whiteListPackages, StartVPNCallback callback) {
		// The rebuild happens before connectCountryNow, so the country connection runs on the
		// client that has the new whitelist.
		applyWhitelist(whiteListPackages);
		connectCountryNow(countryCode, callback);
	}

	public void connectCountryNow(String countryCode, StartVPNCallback callback) {
		if (isConnected()) {
			connectCountry(countryCode, callback);
		} else {
			login(getAccessToken(),
					getEmail(),
					new LoginCallback() {
						@Override
						public void success(User user) {
							connectCountry(countryCode, callback);
						}

						@Override
						public void failure(LoginException exception) {
							if (callback != null)
								callback.failure(new StartVPNException(exception));
						}
					});
		}
	}

	public void applyWhitelist(List<String> whiteListPackages) {
		if (null != builder) {
			// The list must not be null, because HashSet construction throws on null.
			HashSet<String> packageSet = new HashSet<>(whiteListPackages);
			builder.withWhitelistEnabled(packageSet);
			// The rebuild makes the new whitelist apply to the next connection.
			client = builder.build();
		}
	}

	@Override
	public VPNState getVpnState() {
		VPNState vpnState;
		// With no client the state is ERROR. Otherwise a CONNECTED status is turned into
		// DISCONNECTED when the client also says the VPN is disconnected, and every other status
		// passes through VPNState.parse of its raw value.
		if (null != client) {
			Log.d(tag, "getVpnState: " + client.getCurrentConnectionStatus().get());
			Log.d(tag, "getVpnState isVpnDisconnected: " + client.isVpnDisconnected());
			if (VPNState.parse(String.valueOf(client.getCurrentConnectionStatus().get())) == VPNState.CONNECTED && client.isVpnDisconnected())
				vpnState = VPNState.DISCONNECTED;
			else {
				vpnState = VPNState.parse(String.valueOf(client.getCurrentConnectionStatus().get()));
			}
		} else
			vpnState = VPNState.ERROR;
		return vpnState;
	}

	@Override
	public void addStateListener(VpnStateListener vpnStateListener) {
		// A null listener or a missing client makes this call do nothing, so listeners added
		// before initialize are dropped.
		if (null != vpnStateListener && client != null) {
			// The forwarding listener is created once and reused, so each status change reaches
			// every facade listener once even when several are added.
			if (statusListener == null)
				statusListener = new VpnStatusListener() {
					@Override
					public void onStatusChanged(@NonNull VpnConnectionStatus vpnConnectionStatus, boolean isAuthenticated) {
						VPNState vpnState = VPNState.parse(String.valueOf(vpnConnectionStatus.get()));
						for (VpnStateListener stateListener : stateListeners) {
							stateListener.vpnStateChanged(vpnState);
						}
					}
				};
			// The contains check stops the forwarding listener from being registered twice on the
			// client.
			if (!client.getStatusListeners().contains(statusListener)) {
				client.addVpnStatusListener(statusListener);
			}
			if (!stateListeners.contains(vpnStateListener))
				stateListeners.add(vpnStateListener);
		}
	}

	@Override
	public boolean isConnected() {
		// Checks authentication only; the tunnel may be down while this is true.
		return null != client && client.isAuthenticated();
	}

	/**
	 * retryCount becomes the maximum number of connection attempts and triggers a rebuild. It has
	 * no effect before initialize.
	 */
	public void setRetryCount(int retryCount) {
		if (null != builder) {
			builder.setMaximumConnectionAttempts(retryCount);
			client = builder.build();
		}
	}

	public final SDKException mapNetworkErrorFor(Throwable cause) {
		SDKException exception;
		// Three network causes map to their own codes, and any other cause, null included, maps to
		// -200. For example, a SocketTimeoutException becomes code 10011 carrying its message.
		if (cause instanceof UnknownHostException) {
			exception = new SDKException(10010, cause.getMessage());
		} else if (cause instanceof SocketTimeoutException) {
			exception = new SDKException(10011, cause.getMessage());
		} else if (cause instanceof SSLPeerUnverifiedException) {
			exception = new SDKException(10012, cause.getMessage());
		} else {
			exception = new SDKException(-200);
		}
		return exception;
	}

	public final SDKException mapApiErrorFor(Throwable cause) {
		SDKException exception;
		// An API error passes its status straight through as the code. Account-status errors map
		// DISABLED to 1064 and LIMIT_REACHED to 1065, and every other cause maps to -200.
		if (cause instanceof PolarbearApiError) {
			exception =  new SDKException(((PolarbearApiError) cause).getStatus());
		} else if (cause instanceof AccountStatusError) {
			switch (((AccountStatusError) cause).getAccountStatus()) {
				case DISABLED:
					exception =  new SDKException(1064);
					break;

				case LIMIT_REACHED:
					exception =  new SDKException(1065);
					break;

				default:
					exception =  new SDKException(-200);
			}
		} else {
			exception =  new SDKException(-200);
		}
		return exception;
	}

	public final void connectClosest(StartVPNCallback startVpnCallback) {
		if (null != client) {
			// Temporary listener for this attempt. ERROR removes it and fails the start, and
			// CONNECTING is forwarded to the facade listeners. It is also removed once the
			// connection succeeds.
			final VpnStatusListener connectListener = new VpnStatusListener() {
				@Override
				public void onStatusChanged(@NonNull VpnConnectionStatus vpnConnectionStatus, boolean isAuthenticated) {
					if (vpnConnectionStatus == VpnConnectionStatus.ERROR) {
						client.removeVpnStatusListener(this);
						if (startVpnCallback != null)
							startVpnCallback.failure(new StartVPNException(new SDKException(-200, "Start Transport Error")));

					} else if (vpnConnectionStatus == VpnConnectionStatus.CONNECTING) {
						for (VpnStateListener vpnStateListener : stateListeners) {
							vpnStateListener.vpnStateChanged(VPNState.CONNECTING);
							Log.d(tag, "startTBVPN vpnState: connecting callBackMethod " + startVpnCallback);
						}
					}
				}
			};
			// Registered before connectClosest so that statuses from this attempt are seen.
			client.addVpnStatusListener(connectListener);
			client.connectClosest(new PolarCallback() {
				@Override
				public void onNetworkError(Throwable cause) {
					if (startVpnCallback != null)
						startVpnCallback.failure(new StartVPNException(mapNetworkErrorFor(cause)));
				}

				@Override
				public void onReachError(Throwable cause) {
					if (startVpnCallback != null)
						startVpnCallback.failure(new StartVPNException(mapApiErrorFor(cause)));
				}

				@Override
				public void onVpnConnected() {
					Log.d(tag, "onVpnConnected: for connectClosest");
					client.removeVpnStatusListener(connectListener);
					if (startVpnCallback != null) {
						ServerCredentials serverCredentials = new ServerCredentials();
						// Closest connections store an empty country_code, which
						// startVpnForServers later reports as the country.
						serverCredentials.setCountry("");
						prefs.putString("country_code", "");
						startVpnCallback.success(serverCredentials);
					} else {
						Log.d(tag, "onVpnConnected: for connectClosest callback is null");
					}
				}

				@Override
				public void onConnectableSelected(int i) {
					Log.d(tag, "onConnectableSelected: for connectClosest i " + i);
				}

				@Override
				public void onTokenExpired() {
					if (startVpnCallback != null)
						startVpnCallback.failure(new StartVPNException(new SDKException(1066)));
					// Attempt re-login with the stored credentials
					login(getAccessToken(),
							getEmail(),
							null);
				}

				@Override
				public void onPermissionDenied() {

				}

				@Override
				public void onNeedsVpnPermission() {
					Log.d(tag, "onNeedsVpnPermission");
				}

				@Override
				public void onCountryListResponse(List<Country> list) {

				}

				@Override
				public void onConnectableIp(@NonNull String s) {
					Log.d(tag, "onConnectableIp s " + s);
				}

				@Override
				public void onPlanChangeRequested() {

				}

				@Override
				public void onAuthSuccess() {

				}

				@Override
				public void onUserInfo(UserInfo userInfo) {

				}

				@Override
				public void onDataUsageResponse(DataUsageResponse dataUsageResponse) {

				}

				@Override
				public void onAnalyticsSent(AnalyticEvent analyticEvent) {
					Log.d(tag, "onAnalyticsSent");
					Log.d(tag, "vpn status is " + client.getCurrentConnectionStatus().get());
					// A raw status value of 3 is handled the same as onVpnConnected: the listener
					// is removed, an empty country is stored and success is reported.
					if (client.getCurrentConnectionStatus().get() == 3) {
						client.removeVpnStatusListener(connectListener);
						if (startVpnCallback != null) {
							ServerCredentials serverCredentials = new ServerCredentials();
							serverCredentials.setCountry("");
							prefs.putString("country_code", "");
							startVpnCallback.success(serverCredentials);
						} else {
							Log.d(tag, "onVpnConnected: for connectClosest callback is null");
						}
					}
				}

				@Override
				public void onDataUsageExtendedModel(@NonNull DataUsageExtendedModel dataUsageExtendedModel) {

				}
			});
		} else {
			if (startVpnCallback != null)
				startVpnCallback.failure(new StartVPNException(new SDKException(-201)));
		}
	}

	public final void connectCountry(String countryCode, StartVPNCallback startVpnCallback) {
		if (null != client) {
			// Same listener pattern as connectClosest, except that the failure is reported before
			// the listener is removed.
			final VpnStatusListener connectListener = new VpnStatusListener() {
				@Override
				public void onStatusChanged(@NonNull VpnConnectionStatus vpnConnectionStatus, boolean isAuthenticated) {
					if (vpnConnectionStatus == VpnConnectionStatus.ERROR) {
						if (startVpnCallback != null)
							startVpnCallback.failure(new StartVPNException(new SDKException(-200, "Start Transport Error")));
						client.removeVpnStatusListener(this);
					} else if (vpnConnectionStatus == VpnConnectionStatus.CONNECTING) {
						for (VpnStateListener vpnStateListener : stateListeners) {
							vpnStateListener.vpnStateChanged(VPNState.CONNECTING);
						}
					}
				}
			};
			client.addVpnStatusListener(connectListener);
			client.connectCountry(countryCode, new PolarCallback() {
				@Override
				public void onNetworkError(Throwable cause) {
					if (startVpnCallback != null)
						startVpnCallback.failure(new StartVPNException(mapNetworkErrorFor(cause)));
				}

				@Override
				public void onReachError(Throwable cause) {
					if (startVpnCallback != null)
						startVpnCallback.failure(new StartVPNException(mapApiErrorFor(cause)));
				}

				@Override
				public void onVpnConnected() {
					Log.d(tag, "onVpnConnected: for connectedCountry for countryCode " + countryCode);
					client.removeVpnStatusListener(connectListener);
					// The requested country code is stored only after the connection succeeds, so
					// a failed attempt keeps the previous value.
					prefs.putString("country_code", countryCode);
					ServerCredentials serverCredentials = new ServerCredentials();
					serverCredentials.setCountry(countryCode);
					if (startVpnCallback != null)
						startVpnCallback.success(serverCredentials);
				}

				@Override
				public void onConnectableSelected(int i) {
					Log.d(tag, "onConnectableSelected for selectedCountry i " + i);
				}

				@Override
				public void onTokenExpired() {
					if (startVpnCallback != null)
						startVpnCallback.failure(new StartVPNException(new SDKException(1066)));
					// Attempt re-login with the stored credentials
					login(getAccessToken(),
							getEmail(),
							null);
				}

				@Override
				public void onPermissionDenied() {

				}

				@Override
				public void onNeedsVpnPermission() {

				}

				@Override
				public void onCountryListResponse(List<Country> list) {

				}

				@Override
				public void onConnectableIp(@NonNull String s) {
					Log.d(tag, "onConnectableIp for selectedCountry s " + s);
				}

				@Override
				public void onPlanChangeRequested() {

				}

				@Override
				public void onAuthSuccess() {

				}

				@Override
				public void onUserInfo(UserInfo userInfo) {

				}

				@Override
				public void onDataUsageResponse(DataUsageResponse dataUsageResponse) {

				}

				@Override
				public void onAnalyticsSent(AnalyticEvent analyticEvent) {

				}

				@Override
				public void onDataUsageExtendedModel(@NonNull DataUsageExtendedModel dataUsageExtendedModel) {

				}
			});
		} else {

			if (startVpnCallback != null)
				startVpnCallback.failure(new StartVPNException(new SDKException(-201)));
		}
	}

	public void purchasePlan(String planId, final PurchaseCallback purchaseCallback) {
		// Same login-first pattern; a login failure reaches the purchase callback's error method.
		if (isConnected()) requestPlanChange(planId, purchaseCallback);
		else {
			login(getAccessToken(),
					getEmail(),
					new LoginCallback() {
						@Override
						public void success(User user) {
							requestPlanChange(planId, purchaseCallback);
						}

						@Override
						public void failure(LoginException exception) {
							if (purchaseCallback != null)
								purchaseCallback.error(new PurchaseException(exception));
						}
					});
		}

	}

	public void requestPlanChange(String planId, final PurchaseCallback purchaseCallback) {
		if (null != client) {
			// Completion is reported only from onPlanChangeRequested, with a fixed message.
			client.requestPlanChange(new PolarCallback() {
				@Override
				public void onNetworkError(Throwable cause) {
					if (purchaseCallback != null)
						purchaseCallback.error(new PurchaseException(mapNetworkErrorFor(cause)));
				}

				@Override
				public void onReachError(Throwable cause) {
					if (purchaseCallback != null)
						purchaseCallback.error(new PurchaseException(mapApiErrorFor(cause)));
				}

				@Override
				public void onPlanChangeRequested() {
					if (purchaseCallback != null)
						purchaseCallback.complete("Purchase success");
				}

				@Override
				public void onTokenExpired() {
					if (purchaseCallback != null)
						purchaseCallback.error(new PurchaseException(new SDKException(1066)));
					// Attempt re-login with the stored credentials
					login(getAccessToken(),
							getEmail(),
							null);
				}

				@Override
				public void onVpnConnected() {

				}

				@Override
				public void onConnectableSelected(int i) {

				}

				@Override
				public void onPermissionDenied() {

				}

				@Override
				public void onNeedsVpnPermission() {

				}

				@Override
				public void onCountryListResponse(List<Country> list) {

				}

				@Override
				public void onConnectableIp(@NonNull String s) {

				}

				@Override
				public void onAuthSuccess() {

				}

				@Override
				public void onUserInfo(UserInfo userInfo) {

				}

				@Override
				public void onDataUsageResponse(DataUsageResponse dataUsageResponse) {

				}

				@Override
				public void onAnalyticsSent(AnalyticEvent analyticEvent) {

				}

				@Override
				public void onDataUsageExtendedModel(@NonNull DataUsageExtendedModel dataUsageExtendedModel) {

				}
			});
		} else {
			if (purchaseCallback != null)

				purchaseCallback.error(new PurchaseException(new SDKException(-201)));
		}
	}

	public String getAccessToken() {
		// The token saveToken stored on the last login or logout; the retry paths pass it back to
		// login as the subscriber id.
		return PolicyStore.getInstance(appContext).getAccessToken();
	}

	@Override
	public void reset() {
		if (null != client) {
			client.disconnect();
		}
	}

	@Override
	public void updateLoggingEnabled(boolean isLoggingEnabled) {
		if (null != client) client.updateLoggingEnabled(isLoggingEnabled);
	}

	@Override
	public void getCountryList(CountryListCallback callback) {
		fetchCountryList(callback);
	}

	@Override
	public void startVpnExcluding(String country, List<String> whiteListPackages, StartVPNCallback callback) {
		startVpnForCountry(country, whiteListPackages, callback);
	}

	@Override
	public void startVpnForApps(List<String> packages, StartVPNCallback callback) {
		startVpnForServers(packages, callback);
	}

	@Override
	public void setMode(int mode) {
		setRetryCount(mode);
	}

	@Override
	public void startVpnActivity(@NonNull Context context, boolean isLoggingEnable, Class<? extends Activity> configActivity) {
		// Only runs initialize with the same arguments.
		initialize(context, isLoggingEnable, configActivity);
	}

	@Override
	public void purchasePlan(String planId, int trialDays, String utm, PurchaseCallback purchaseCallback) {
		purchasePlan(planId, purchaseCallback);
	}
}
