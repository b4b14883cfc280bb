/*
 * Runs an activation screen that posts a signed registration payload to a remote page in a WebView
 * and reacts to what that page reports back through a JavaScript bridge. The flow runs as follows.
 * onCreate may first show an account picker, and onActivityResult then calls
 * checkConnectionAndLoad. That leads to loadActivationPage, which calls postRegistration and
 * starts a timeout. The page's "page-loaded" event cancels the timeout, and its sendResponse call
 * stores the new provisioning and affiliate ids, then ends in a success or error dialog. Timeouts,
 * load errors and SSL errors close the progress dialog and show a slow-network dialog or an error
 * overlay. Dialogs that cannot be shown while the activity is stopped are kept in
 * pendingDialogArgs and shown again in onResume.
 */
package com.zenrivio.safeconnect.registration.screens;

import app.activation.ProvisioningIdManager;
import app.activation.TimeoutThread;
import app.dialog.ProgressAlertDialog;
import app.dialog.VpnPrimaryDialogFragment;
import listeners.DialogActionListener;
import app.logging.LoggerFacade;
import app.network.DeviceUtils2;
import fonts.FontUtils;
import app.ui.ToastUtil;
import app.vpn4.VpnConnectionManager;
import api.ApiClient;
import api.ApiCredentials;
import csp.CspClientManager;
import csp.CspListener;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.http.SslError;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;
import com.zenrivio.baseuiframework.R;
import com.zenrivio.baseuiframework.activityManager.BaseActivity;
import com.zenrivio.baseuiframework.model.VPNDialogItem;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;

import java.nio.charset.Charset;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own timeout callback, tick listener and CSP listener, so timer expiry and
 * CSP refresh events come back to these methods.
 */
public class ActivationWebPage extends BaseActivity
		implements TimeoutThread.TimeoutCallback, TimeoutThread.TickListener,
		CspListener {
	/**
	 * Activation Types
	 */
	public static final int NORMAL_ACTIVATION = 0;
	/**
	 * Read from the "activation_type" intent extra. Login, normal and new-user types go through
	 * the account picker before loading; the activation-code type loads the page at once.
	 */
	public static final int NEW_USER_REGISTRATION = 1;
	public static final int LOGIN_ACTIVATION = 2;
	public static final int ACTIVATION_CODE_ACTIVATION = 3;

	/**
	 * Constants
	 */
	private static final String TAG = "ActivationWebPage";

	/**
	 * Values for the "type" field of the POST body. buildRegistrationJson picks create for
	 * new-user registration, code for activation-code, and login for every other type.
	 */
	private static final String TYPE_CREATE = "create";
	private static final String TYPE_CODE = "code";
	private static final String TYPE_LOGIN = "login";
	/**
	 * Seconds passed to startTimeout, which multiplies them by 1000, so the page has 70,000 ms to
	 * report "page-loaded" before onTimeout runs.
	 */
	private static final long ANALYTIC_FAILED_TIMEOUT = 70;
	/**
	 * Identifier handed to TimeoutThread; onTimeout does not branch on the id it receives.
	 */
	private static final int REQUEST_DEFAULT_TIMEOUT = 0;

	/**
	 * Request code for the account picker. onActivityResult matches it and then loads the page
	 * whatever the picker returned.
	 */
	public final int REQUEST_AUTH_CODE = 999;

	/**
	 * Variables
	 */
	public WebView webView = null;
	/**
	 * Stays 0 (NORMAL_ACTIVATION) when the intent has no "activation_type" extra.
	 */
	public int activationType;
	/**
	 * Static, so a value set through setTriggerFrom before launch is seen by the next instance;
	 * here it is only logged.
	 */
	public static String triggerFrom;
	/**
	 * Created lazily by showProgressDialog; while it is non-null, showProgressDialog does not
	 * build a second dialog.
	 */
	public ProgressAlertDialog progressDialog = null;
	/**
	 * Set by checkConnectionAndLoad just before the first load; until then onSaveInstanceState
	 * saves no WebView state.
	 */
	public boolean webViewInitialized = false;
	/**
	 * Monitor for creating and cancelling timeoutThread in startTimeout and cancelTimeout.
	 */
	public final Object lock = new Object();

	/**
	 * The running page-load timer. A non-null value is also what lets ActivationWebViewClient
	 * retry an ERROR_CONNECT.
	 */
	public TimeoutThread timeoutThread = null;
	/**
	 * Stamped when a load starts and again in postRegistration; onPageLoaded subtracts it from
	 * pageLoadEndTime for the logged load time.
	 */
	public long pageLoadStartTime = 0;
	public long pageLoadEndTime = 0;
	/**
	 * Arguments of the most recent showDialog call, kept so onResume can show the dialog again;
	 * onResume clears it at its end.
	 */
	public Bundle pendingDialogArgs = null;
	/**
	 * Keys shared by showDialog, which writes pendingDialogArgs, and onResume, which reads it
	 * back.
	 */
	public final String KEY_DIALOG_ID = "DialogId";
	public final String KEY_DIALOG_RESOURCE_ID = "DialogResourceId";
	public final String KEY_DIALOG_TITLE = "DialogTitle";
	public final String KEY_PRIMARY_BTN_TEXT = "DialogPrimaryBtnText";
	public final String KEY_SECONDARY_BTN_TEXT = "DialogSecondaryBtnText";
	/**
	 * Set in onStop and cleared in onResume; together with dialogPending it decides whether
	 * onResume shows a dialog again.
	 */
	public boolean wasStopped;

	/**
	 * Set only when showing the dialog fragment throws IllegalStateException.
	 */
	public boolean dialogPending;
	/**
	 * One overlay serves both the no-internet screen and the server-error screen; showNoInternet
	 * swaps its image, texts and link visibility.
	 */
	public RelativeLayout noInternetLayout;
	/**
	 * onCreate's saved state, kept so onActivityResult can pass it on after the account picker
	 * returns.
	 */
	public Bundle savedBundle = null;
	/**
	 * Account name from the picker result; buildRegistrationJson adds it as "email" only when it
	 * is non-empty.
	 */
	public String authAccount = null;

	/**
	 * Shows the loading dialog at most once. Its cancel button closes the dialog without status
	 * analytics, stops the timer, sets result code 0x20 and finishes the activity.
	 */
	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = ProgressAlertDialog.createWithListeners(this,
					getString(R.string.popup_page_loading_title),
					getString(R.string.popup_page_processing_text), true,
					false, null,
					getString(com.zenrivio.safeconnect.registration.R.string.popup_activation_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// false skips the status event, since the user cancelled rather than
							// the load failing.
							closeProgressDialog(
									false, true);
							// Stopping the timer here keeps onTimeout from running after the
							// screen is closed.
							cancelTimeout();
							setResult(0x20);
							finish();
						}
					});
			progressDialog.show();
		}
	}


	/**
	 * Sets where the activation was triggered from
	 *
	 * @param triggeredFrom trigger source, only logged
	 */
	public static void setTriggerFrom(String triggeredFrom) {
		// A static field, so it is shared across instances; it is logged only.
		triggerFrom = triggeredFrom;
		if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
			LoggerFacade.debug(TAG, "Analytics, sTriggerFrom = " + triggerFrom);
	}

	/**
	 * JavaScript interface implementation class
	 */
	public class ActivationJsInterface {

		public Activity activity;

		public ActivationJsInterface(Activity a) {
			activity = a;
		}

		/**
		 * JavaScript callback interface implementation
		 */
		@JavascriptInterface
		public void sendResponse(String data) {
			// Handles the page's final result, a JSON object with provision_id and aff_id. Empty
			// data, unparsable JSON, missing keys or an empty id all lead to the activation error
			// dialog. An id equal to the stored one, ignoring case, shows success without changing
			// anything. A new id replaces the stored ids and logs the VPN out. With a non-zero
			// aff_id, success then comes later through CSP's refresh; with 0 it is shown at once.
			if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
				LoggerFacade.debug(TAG,
						"Activation, ActivationCallBack.sendResponse.data = "
								+ data);
			}

			// One preference store instance is both read and written throughout this method.
			final PolicyPreferenceStore pm = PolicyPreferenceStore.getInstance(ActivationWebPage.this);

			if (!TextUtils.isEmpty(data)) {
				try {
					JSONObject rootJson = new JSONObject(data);
					// getString and getInt throw JSONException when a key is missing or aff_id is
					// not numeric, which sends control to the error dialog in the catch.
					String provisioningId = rootJson.getString("provision_id");
					int mscAffId = rootJson.getInt("aff_id");

					if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
						LoggerFacade.debug(TAG,
								"Activation, ActivationCallBack.sendResponse.provisioningId = "
										+ provisioningId
										+ ", current provisioningId = "
										+ pm.getUserProvisioningId()
										+ ", affId = " + mscAffId
										+ ", current affId = "
										+ pm.getMscAffId());
					}
					if (!TextUtils.isEmpty(provisioningId)) {
						if (!pm.getUserProvisioningId().equalsIgnoreCase(
								provisioningId)) {
							// Must run before setMscAffId, otherwise the previous value would
							// already be overwritten.
							pm.setPreviousAffId(pm.getMscAffId());
							pm.setMscAffId(mscAffId);

							ProvisioningIdManager.updateProvisioningId(
									ActivationWebPage.this, provisioningId);
							// Whenever the provisioning id changes, the connection manager is
							// logged out and the FenriVex flag is turned off.
							VpnConnectionManager.getInstance(
									getApplicationContext()).logout(true, true);
							pm.setFenriVexEnabled(false);

							// Reads back the aff_id just stored. For example, aff_id 0 shows the
							// success dialog right away, while 42 goes through the CSP calls
							// below.
							if (pm.getMscAffId() != 0) {
								if (LoggerFacade.isLoggable(TAG, Log.ERROR))
									LoggerFacade
											.error(TAG,
													"Before resetting :pm.getPremiumCountrySetting()"
															+ pm.getPremiumCountry()
															+ " "
															+ DeviceUtils2.getLocaleCode(ActivationWebPage.this));
								/* reset protection preference manually stop */
								if (pm.getPremiumCountry().contains(
										DeviceUtils2
												.getLocaleCode(ActivationWebPage.this))
										|| mscAffId == 1094) {
									if (LoggerFacade.isLoggable(TAG,
											Log.ERROR))
										LoggerFacade
												.error(TAG,
														"sendResponse, resetting protection change manual and vpn manually stop");
									// Reached when the device locale code occurs as a substring of
									// the stored premium-country value, or aff_id is 1094. The
									// manual-change flag is cleared and the manually-stopped value
									// set to -1; the other branch leaves both as they are.
									pm.setSettingPreferenceManuallyChanged(false);
									pm.setVpnManuallyStopped(-1);

								} else {
									if (LoggerFacade.isLoggable(TAG,
											Log.ERROR))
										LoggerFacade
												.error(TAG,
														"sendResponse, NOT resetting_protection_change_manual and vpn_manually stop");

								}

								// The listener is set before the register and set-params calls, so
								// a refresh they trigger reaches this activity and shows the
								// delayed success dialog.
								CspClientManager
										.setListener(ActivationWebPage.this);
								CspClientManager
										.ensureClientAndRegisterEvent(ActivationWebPage.this);
								CspClientManager
										.ensureClientAndSetParams(ActivationWebPage.this);
							} else {
								// aff_id 0 path: no CSP work is done, so success is shown
								// directly.
								showDialog(VPNDialogItem.VPNDialog.DLG_ACTIVATION_COMPLETED
										.getValue(), getString(com.zenrivio.safeconnect.registration.R.string.popup_activation_successful),
										getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text),
										com.zenrivio.safeconnect.registration.R.drawable.ic_checkmark_success);
							}
						} else {
							showDialog(VPNDialogItem.VPNDialog.DLG_ACTIVATION_COMPLETED.getValue(),
									getString(com.zenrivio.safeconnect.registration.R.string.popup_activation_successful),
									getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text),
									com.zenrivio.safeconnect.registration.R.drawable.ic_checkmark_success);
						}
					} else {
						if (LoggerFacade.isLoggable(TAG, Log.ERROR)) {
							LoggerFacade
									.error(TAG,
											"Activation, ActivationCallBack.sendResponse.data.. did not get the provisioning ID, what is next?");
						}

						// provision_id was present but empty.
						showDialog(VPNDialogItem.VPNDialog.DLG_ACTIVATION_ERROR.getValue(),
								getString(com.zenrivio.safeconnect.registration.R.string.popup_activation_error_timeout),
								getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text),
								com.zenrivio.safeconnect.registration.R.drawable.ic_warning);
					}
				} catch (JSONException je) {
					if (LoggerFacade.isLoggable(TAG, Log.ERROR)) {
						LoggerFacade.error(TAG,
								"Activation, ActivationCallBack.sendResponse.data.error = "
										+ je.toString());
					}

					// Malformed JSON, or a missing or mistyped provision_id or aff_id.
					showDialog(VPNDialogItem.VPNDialog.DLG_ACTIVATION_ERROR.getValue(),
							getString(com.zenrivio.safeconnect.registration.R.string.popup_activation_error_timeout),
							getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text),
							com.zenrivio.safeconnect.registration.R.drawable.ic_warning);
				}
			} else {
				if (LoggerFacade.isLoggable(TAG, Log.ERROR)) {
					LoggerFacade
							.error(TAG,
									"Activation, ActivationCallBack.sendResponse.data.. did not get any data, what is next?");
				}

				showDialog(VPNDialogItem.VPNDialog.DLG_ACTIVATION_ERROR.getValue(),
						getString(com.zenrivio.safeconnect.registration.R.string.popup_activation_error_timeout),
						getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text),
						com.zenrivio.safeconnect.registration.R.drawable.ic_warning);
			}
		}

		/**
		 * JavaScript callback interface implementation
		 */
		@JavascriptInterface
		public void onEvent(String data) {
			if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
				LoggerFacade.debug(TAG,
						"Activation, ActivationCallBack.onEvent.data = " + data);
			}

			// Only "page-loaded", compared ignoring case, has an effect; any other event is logged
			// and dropped.
			if (!TextUtils.isEmpty(data)) {
				if (data.equalsIgnoreCase("page-loaded")) {
					onPageLoaded();
				}
			}
		}

		/**
		 * JavaScript callback interface implementation
		 */
		@JavascriptInterface
		public void log(String data) {
			if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
				LoggerFacade.debug(TAG,
						"Activation, ActivationCallBack.log.data = " + data);
			}
		}

		/**
		 * JavaScript callback interface implementation
		 */
		@JavascriptInterface
		public void close() {
			// Finishes without calling setResult here, so the caller gets whatever result was set
			// earlier, or the platform default of RESULT_CANCELED.
			if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
				LoggerFacade
						.debug(TAG,
								"Activation, ActivationCallBack.close called...");
			}

			// Close current screen immediately
			ActivationWebPage.this.finish();
		}

		/**
		 * JavaScript callback interface implementation
		 */
		@JavascriptInterface
		public void track(String data) {
			if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
				LoggerFacade.debug(TAG,
						"Activation, ActivationCallBack.track.data = " + data);
			}

			// type, unique_event_id, screen, category, action and label are required, and a
			// missing one throws; the error is only logged.
			if (!TextUtils.isEmpty(data)) {
				try {
					JSONObject rootJson = new JSONObject(data);

					// Event type
					String eventType = rootJson.getString("type");

					// Get unique event ID
					String uniqueEventId = rootJson.getString("unique_event_id");

					// Get screen name
					String screen = rootJson.getString("screen");

					// Get MAM category
					String category = rootJson.getString("category");

					// Get MAM event name
					String event = rootJson.getString("action");

					String optionalLabel = rootJson.getString("label");

					String optionalLabel1 = "";
					// label1 and label2 are optional: an absent key and a JSON null both leave
					// them as an empty string.
					if (rootJson.has("label1")
							&& !rootJson.isNull("label1")) {
						optionalLabel1 = rootJson.getString("label1");
					}

					String optionalLabel2 = "";
					if (rootJson.has("label2")
							&& !rootJson.isNull("label2")) {
						optionalLabel2 = rootJson.getString("label2");
					}

					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {

						}
					});
					t.start();

				} catch (JSONException je) {
					if (LoggerFacade.isLoggable(TAG, Log.ERROR)) {
						LoggerFacade.error(TAG,
								"Activation, ActivationCallBack.track.data.error = "
										+ je.toString());
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reads the activation type, hides the back button and title, and binds the WebView and
		// error overlay. It then either launches the account picker or checks connectivity and
		// loads straight away.
		super.onCreate(savedInstanceState);
		setContentView(com.zenrivio.safeconnect.registration.R.layout.activation_web_page);
		wasStopped = false;
		dialogPending = false;

		// Extras can be null when the activity is started without any; the type then stays
		// NORMAL_ACTIVATION.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("activation_type")) {
				// Because containsKey was checked first, the LOGIN_ACTIVATION default is used only
				// if the key holds a non-int value.
				activationType = bundle.getInt(
						"activation_type",
						LOGIN_ACTIVATION);
				if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
					LoggerFacade.debug(TAG, "activationType = " + activationType);
			}
		}

		setBackButtonVisibility(View.GONE);
		setTitleText("");

		webView = (WebView) findViewById(com.zenrivio.safeconnect.registration.R.id.activateWebview);

		initNoInternetViews();
		// Stored before the picker starts, because onActivityResult reads it afterwards.
		savedBundle = savedInstanceState;
		if(activationType == LOGIN_ACTIVATION || activationType == NORMAL_ACTIVATION || activationType == NEW_USER_REGISTRATION) {
			// Offers only the two listed account types; the true flag shows the picker even when
			// the device has a single account.
			Intent accountPicker = AccountPicker.newChooseAccountIntent(null,
					null, new String[]{"com.google", "com.google.android.legacyimap"}, true,
					null,
					null,
					null, null);
			startActivityForResult(accountPicker, REQUEST_AUTH_CODE);
		} else {
			checkConnectionAndLoad(savedInstanceState, false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Other request codes are ignored.
			case REQUEST_AUTH_CODE:
				if (resultCode == RESULT_OK) {
					if(data!=null && data.hasExtra("authAccount")) {
						if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
							LoggerFacade.debug(TAG,data.getStringExtra("authAccount"));
						authAccount = data.getStringExtra("authAccount");
					}
				}
				// Runs whether the picker returned OK or was cancelled, so a cancelled picker
				// still loads the page, just without an email.
				checkConnectionAndLoad(savedBundle, false);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
			LoggerFacade.debug(TAG, "ActivityLifeCycle onResume: ");
		}
		/**
		 * If a dialog could not be shown while the activity was stopped,
		 * show it again now.
		 */
		if (wasStopped && dialogPending) {
			// Prefer the exact dialog recorded by showDialog; with no recorded args, fall back to
			// the slow-network dialog.
			if (pendingDialogArgs != null) {
				showDialog(pendingDialogArgs.getInt(KEY_DIALOG_ID), pendingDialogArgs.getString(KEY_DIALOG_TITLE), pendingDialogArgs.getString(KEY_PRIMARY_BTN_TEXT), pendingDialogArgs.getString(KEY_SECONDARY_BTN_TEXT), pendingDialogArgs.getInt(KEY_DIALOG_RESOURCE_ID));
			} else {
				showDialog(VPNDialogItem.VPNDialog.DLG_SLOW_NETWORK_ERROR.getValue(), getString(com.zenrivio.safeconnect.registration.R.string.popup_slow_connection), getString(com.zenrivio.safeconnect.registration.R.string.popup_continue_action), getString(com.zenrivio.safeconnect.registration.R.string.popup_use_wifi_action), com.zenrivio.safeconnect.registration.R.drawable.ic_warning);
			}
		}
		// Cleared every time, so a pending dialog gets one retry per resume.
		pendingDialogArgs = null;
		dialogPending = false;
		wasStopped = false;
	}

	// Save the web view state together with the locale it was loaded in
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves state only after the first load attempt. The locale is saved alongside so
		// loadActivationPage can ignore state from a different locale.
		if (webView != null && webViewInitialized) {
			outState.putString("LAST_LOCALE_USED", Locale.getDefault().toString());
			webView.saveState(outState);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Configures the WebView, clears cache, cookies and form data, and installs the client and JS
	 * bridge. It then either restores saved WebView state or posts a fresh registration and starts
	 * the timer. Each call adds the bridge and client again, which is how the slow-network
	 * dialog's retry reloads.
	 */
	public final void loadActivationPage(Bundle savedInstanceState) {
		// Show loading progress
		showProgressDialog();

		// Initialize web settings
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setTextZoom(100);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// With the cache cleared, the page is always fetched again rather than served from an
		// earlier session.
		webView.clearCache(true);

		// Need to clear cookies before loading a page
		clearCookies();

		if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
			// Enable this for debugging web-page
			WebView.setWebContentsDebuggingEnabled(true);
		}

		// Set web client
		webView.setWebViewClient(new ActivationWebViewClient());

		// Add interface
		webView.addJavascriptInterface(new ActivationJsInterface(this),
				"RegistrationInterface");

		// Remove scrollbars
		webView.setVerticalScrollBarEnabled(false);

		// Remove auto emails save option
		webView.getSettings().setSaveFormData(false);
		// Together with setSaveFormData(false), removes values the WebView may have stored for
		// earlier forms.
		webView.clearFormData();

		// Use software rendering for the web view
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// Restores state only when the saved locale string matches the current one. For example,
		// saved "en_US" with current "de_DE" falls through to a fresh POST.
		if (savedInstanceState != null
				&& Locale
				.getDefault()
				.toString()
				.equals(savedInstanceState
						.getString("LAST_LOCALE_USED"))) {
			// Restore the web view state
			webView.restoreState(savedInstanceState);
			// A restored page is treated as a successful load; no timer is started for it.
			closeProgressDialog(true, true);
		} else {
			JSONObject deviceInfo = buildDeviceInfoJson();
			JSONObject postData = buildRegistrationJson(deviceInfo);
			final String postDataStr = postData.toString();

			// Perform web-page POST
			postRegistration(webView, postDataStr);

			// Initialize timer for web-page load
			pageLoadStartTime = System.currentTimeMillis();
			// startTimeout does nothing if a timer already exists, so a repeat load keeps the
			// earlier timer.
			startTimeout(ANALYTIC_FAILED_TIMEOUT,
					REQUEST_DEFAULT_TIMEOUT);
		}
	}

	/**
	 * Builds the POST body from stored preferences and the device info. It records a page-load
	 * event for the chosen type on every call, including the ERROR_CONNECT retries.
	 */
	public final JSONObject buildRegistrationJson(JSONObject deviceInfo) {
		JSONObject regDataJson = new JSONObject();
		try {
			String type = TYPE_LOGIN;
			if (activationType == NEW_USER_REGISTRATION) {
				type = TYPE_CREATE;
				// track user registration initiated
				trackEvent("my_account_signup_page_load", "My Account",
						"SignUp - Page Load", "Page Load", "My Account",
						"My Account");
			} else if (activationType == ACTIVATION_CODE_ACTIVATION) {
				type = TYPE_CODE;
				trackEvent("my_account_activationcode_page_load", "My Account",
						"ActivationCode - Page Load", "Page Load",
						"My Account", "My Account");
			} else {
				// track login initiated event
				trackEvent("my_account_login_page_load", "My Account",
						"Login - Page Load", "Page Load", "My Account",
						"My Account");
			}
			regDataJson.put("type", type);
			regDataJson.put("aff_id", PolicyPreferenceStore.getInstance(this).getMscAffId());
			regDataJson.put("pkg_id", PolicyPreferenceStore.getInstance(this).getMscPkgId());
			regDataJson.put("provision_id",  PolicyPreferenceStore.getInstance(this).getUserProvisioningId());
			regDataJson.put("culture", DeviceUtils2.getLocaleCode(getApplicationContext()));
			regDataJson.put("sub_status", PolicyPreferenceStore.getInstance(this).getSubscriptionType());
			regDataJson.put("csp_app_id", PolicyPreferenceStore.getInstance(this).getCspAppId());
			regDataJson.put("device", deviceInfo);
			if(LoggerFacade.isLoggable(TAG, Log.DEBUG) ){
				LoggerFacade.debug(TAG, "Email fetched:" + authAccount);
			}
			// The email is added only when the picker returned a non-empty account name.
			if(authAccount != null && !authAccount.isEmpty())
				regDataJson.put("email",authAccount);


		} catch (Exception e) {
			LoggerFacade
					.error(TAG,
							"MSC.RetroAPI.AR.Error in generating anonymous registration json "
									+ e.getMessage());
		}

		return regDataJson;
	}

	/**
	 * Device block nested under "device" in the registration body; on an exception it returns
	 * whatever fields were set before the failure.
	 */
	public final JSONObject buildDeviceInfoJson() {
		JSONObject deviceInfo = new JSONObject();
		try {
			deviceInfo.put("device_id", DeviceUtils2.getDeviceId(this));
			deviceInfo.put("display_name", Build.MODEL);
			deviceInfo.put("platform", DeviceUtils2.getPlatformName(this));
			deviceInfo.put("csp_client_id", PolicyPreferenceStore.getInstance(this).getCspClientId());
		} catch (Exception e) {
			LoggerFacade
					.error(TAG,
							"MSC.RetroAPI.AR.Error in generating device info json "
									+ e.getMessage());
		}

		return deviceInfo;
	}


	@Override
	public void reportError(String reason) {

	}

	/**
	 * Only logs; the countdown itself drives no UI.
	 */
	@Override
	public void onTick(int remaining) {
		if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
			LoggerFacade.debug(TAG, "Activation, nextTick");
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Lets onResume know the activity went through a stop, so a dialog that failed to show can
		// be retried.
		wasStopped = true;

		// Close progress dialog window if still opened
		if (isFinishing()) {
			closeProgressDialog(false, true);
		}

		if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
			LoggerFacade.debug(TAG, "ActivityLifeCycle onStop: ");
		}

	}

	/**
	 * Dismisses the progress dialog only if the activity is not finishing and the dialog is
	 * showing. It can then send a status event for the current type. For example, the
	 * activation-code type with successStatus false sends "my_account_activationcode_status" with
	 * label "Failed".
	 */
	public final void closeProgressDialog(boolean reportAnalyticsStatus,
			boolean successStatus) {
		// Dismiss progress dialog window
		if (!isFinishing()) {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
						LoggerFacade.debug(TAG,
								"ActivityLifeCycle closeProgressDialog: ");
					}
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}

		if (reportAnalyticsStatus) {
			if (activationType == NEW_USER_REGISTRATION) {
				String status = successStatus ? "Success" : "Failed";
				trackEvent("my_account_signup_status", "My Account",
						"SignUp - Status", status, "My Account", "My Account");
			} else if (activationType == ACTIVATION_CODE_ACTIVATION) {
				String status = successStatus ? "Success" : "Failed";
				trackEvent("my_account_activationcode_status", "My Account",
						"ActivationCode - Status", status, "My Account",
						"My Account");
			} else {
				String status = successStatus ? "Success" : "Failed";
				trackEvent("my_account_login_status", "My Account",
						"Login - Status", status, "My Account", "My Account");
			}
		}
	}

	/**
	 * Posts to the UI thread, so callers on the JS bridge or timer threads can use it. noInternet
	 * true shows the connectivity content with the check-connection link; false shows the
	 * server-error content and hides that link. show false hides the overlay.
	 */
	public final void showNoInternet(final boolean show, final boolean noInternet, final boolean toast) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (show) {
					noInternetLayout.setVisibility(View.VISIBLE);
					// Display no internet screen
					if (noInternet) {
						((ImageView) findViewById(R.id.ivNoInternetImage))
								.setImageResource(R.drawable.ic_no_internet);
						((TextView) findViewById(R.id.tvNoInternetTitle))
								.setText(getString(R.string.page_no_internet_title));
						((TextView) findViewById(R.id.tvNoInternetContent))
								.setText(getString(R.string.page_no_internet_text));
						findViewById(R.id.tvCheckConnection).setVisibility(View.VISIBLE);
						if (toast)
							ToastUtil.makeText(ActivationWebPage.this, getString(com.zenrivio.safeconnect.registration.R.string.popup_no_internet_general_text), Toast.LENGTH_SHORT).show();
					} else {
						((ImageView) findViewById(R.id.ivNoInternetImage))
								.setImageResource(R.drawable.ic_error);
						((TextView) findViewById(R.id.tvNoInternetTitle))
								.setText(getString(R.string.page_server_error_title));
						((TextView) findViewById(R.id.tvNoInternetContent))
								.setText(getString(R.string.page_server_error_text));
						findViewById(R.id.tvCheckConnection).setVisibility(View.GONE);
						if (toast)
							ToastUtil.makeText(ActivationWebPage.this, getString(R.string.page_server_error_text), Toast.LENGTH_SHORT).show();
					}
				} else {
					noInternetLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Single-button form; the null secondary text selects the one-button dialog item below.
	 */
	public final void showDialog(int dialogId, String title, String primaryText, int iconResId) {
		showDialog(dialogId, title, primaryText, null, iconResId);
	}

	/**
	 * Records the arguments before showing, so even a failed show can be replayed from onResume.
	 */
	public final void showDialog(final int dialogId, String title, String primaryText, String secondaryText, final int iconResId) {
		// Create pending dialog args which would be used in case of restoring dialog
		pendingDialogArgs = new Bundle();
		pendingDialogArgs.putInt(KEY_DIALOG_ID, dialogId);
		pendingDialogArgs.putInt(KEY_DIALOG_RESOURCE_ID, iconResId);
		pendingDialogArgs.putString(KEY_DIALOG_TITLE, title);
		pendingDialogArgs.putString(KEY_PRIMARY_BTN_TEXT, primaryText);
		pendingDialogArgs.putString(KEY_SECONDARY_BTN_TEXT, secondaryText);

		// The constructor is chosen by whether a secondary button text exists.
		VPNDialogItem dlgItem = (secondaryText == null) ? new VPNDialogItem(dialogId, title, primaryText, iconResId, -1) : new VPNDialogItem(dialogId, title, primaryText, secondaryText, iconResId, -1);
		DialogActionListener dlgActionListener = new DialogActionListener() {
			@Override
			public void onNegativeButtonClick(int dialogId) {// USE WIFI
				// The negative button acts only for the slow-network dialog: it turns Wi-Fi on, if
				// a WifiManager is available, and reloads.
				if (dialogId == VPNDialogItem.VPNDialog.DLG_SLOW_NETWORK_ERROR.getValue()) {
					WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					if (wifiManager != null)
						wifiManager.setWifiEnabled(true);
					// A null bundle forces a fresh POST instead of restoring state.
					loadActivationPage(null);
				}
			}

			@Override
			public void onPositiveButtonClick(int dialogId) {//CONTINUE on slow network otherwise, OK on Activation completed
				// Slow-network "continue" reloads. The completion dialog sets result 0x1f with
				// success extras and finishes. The error dialog finishes without setting a result.
				if (dialogId == VPNDialogItem.VPNDialog.DLG_SLOW_NETWORK_ERROR.getValue()) {
					loadActivationPage(null);
				} else if (dialogId == VPNDialogItem.VPNDialog.DLG_ACTIVATION_COMPLETED.getValue()
						|| dialogId == VPNDialogItem.VPNDialog.DLG_ACTIVATION_ERROR.getValue()) {
					if (dialogId == VPNDialogItem.VPNDialog.DLG_ACTIVATION_COMPLETED.getValue()) {
						Intent activationSuccessIntent = new Intent();
						activationSuccessIntent.putExtra("Activation", "Success");
						activationSuccessIntent.putExtra("Target", "MyAccount");
						setResult(0x1f, activationSuccessIntent);
					}
					finish();
				}
			}
		};
		VpnPrimaryDialogFragment dialogFragment = VpnPrimaryDialogFragment.createInstance(dlgItem, dlgActionListener, false);
		try {
			dialogFragment.show(getSupportFragmentManager(), "no internet dialog");
		} catch (IllegalStateException ex) {
			LoggerFacade.error(TAG, "Activation, error in showing the dialog " + ex.getMessage());
			/**
			 * The dialog could not be shown, so it is marked as pending and restored in onResume.
			 */
			dialogPending = true;
		}
	}

	/**
	 * Converts seconds to milliseconds, so 70 becomes 70,000. A timer that already exists is left
	 * as is and no new one starts.
	 */
	public final void startTimeout(long seconds, int timeoutIdentifier) {
		synchronized (lock) {
			if (timeoutThread == null) {
				// Start the new timeout thread
				timeoutThread = new TimeoutThread(
						(seconds * 1000), timeoutIdentifier, this, this);
				timeoutThread.start();
			}
		}
	}

	public final void cancelTimeout() {
		cancelTimeout(false);
	}

	/**
	 * With clear true the cancelled thread stays referenced, so startTimeout will not start
	 * another and ERROR_CONNECT still sees a non-null timer.
	 */
	public final void cancelTimeout(boolean clear) {
		synchronized (lock) {
			if (timeoutThread != null) {
				timeoutThread.cancel();
				if (!clear)
					timeoutThread = null;
			}
		}
	}

	@Override
	public void onTimeout(int requestId) {
		// Drops the timer first, then on the UI thread closes the progress dialog with a failed
		// status. If the screen is still open, it shows the slow-network dialog on a slow link, or
		// otherwise the server-error overlay.
		if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
			LoggerFacade.debug(TAG, "Activation, timeoutThreadExit");
		}
		cancelTimeout();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Close progress window
				closeProgressDialog(true, false);

				if (!isFinishing()) {
					if (!DeviceUtils2.isHighSpeedConnected(ActivationWebPage.this)) {
						showDialog(VPNDialogItem.VPNDialog.DLG_SLOW_NETWORK_ERROR.getValue(), getString(com.zenrivio.safeconnect.registration.R.string.popup_slow_connection), getString(com.zenrivio.safeconnect.registration.R.string.popup_continue_action), getString(com.zenrivio.safeconnect.registration.R.string.popup_use_wifi_action), com.zenrivio.safeconnect.registration.R.drawable.ic_warning);
					} else {
						showNoInternet(true, false, false);
					}
				}
			}
		});
	}

	/**
	 * Called from the JS bridge thread, so all view work is posted to the UI thread.
	 */
	public final void onPageLoaded() {
		if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
			LoggerFacade
					.debug(TAG,
							"Activation, ActivationCallBack.onEvent.pageLoaded called...");
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showNoInternet(false, false, false);
				// Close progress window
				closeProgressDialog(true, true);

				// Hide toolbar
				hideToolbar();
				DeviceUtils2.hideSoftKeyboard(ActivationWebPage.this, webView.getWindowToken());

				// Cancel timeout
				if (timeoutThread != null) {
					timeoutThread.cancel();
					timeoutThread = null;
				}

				// Log page load time
				pageLoadEndTime = System.currentTimeMillis();
				// Whole seconds, truncated: 12,750 ms gives 12.
				int pageLoadTimeInSeconds = (int) ((pageLoadEndTime - pageLoadStartTime) / 1000);
				if (LoggerFacade.isLoggable(TAG, Log.INFO)) {
					LoggerFacade.info(TAG, "Activation, page load time: "
							+ pageLoadTimeInSeconds + " seconds...");
				}
			}
		});
	}

	/**
	 * Turns load failures into the overlay and status analytics; only ERROR_CONNECT retries.
	 */
	public class ActivationWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			if (LoggerFacade.isLoggable(TAG, Log.INFO)) {
				LoggerFacade.info(TAG, "Activation, page loaded: " + url);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Handle error
			if (LoggerFacade.isLoggable(TAG, Log.INFO)) {
				LoggerFacade.info(TAG, "Activation, Error received : "
						+ errorCode + " :" + description);
			}

			// File, IO and host-lookup errors are treated like every other error, except
			// ERROR_CONNECT. ERROR_CONNECT re-posts instead, but only while the timeout runs, so
			// the timeout bounds the whole attempt.
			switch (errorCode) {
			case WebViewClient.ERROR_FILE_NOT_FOUND:
			case WebViewClient.ERROR_FILE:
			case WebViewClient.ERROR_IO:
			case WebViewClient.ERROR_HOST_LOOKUP:
				if (LoggerFacade.isLoggable(TAG, Log.INFO)) {
					LoggerFacade.info(TAG,
							"Activation, Closing web-page due to error: "
									+ errorCode);
				}

				// File, IO and host-lookup errors: failed status, timer stopped, server-error
				// overlay.
				closeProgressDialog(true, false);

				cancelTimeout();

				showNoInternet(true, false, false);
				break;
			case WebViewClient.ERROR_CONNECT:
				if (timeoutThread == null)
					break;
				// Reload web page
				LoggerFacade.info(TAG, "Activation, Reloading web-page.");

				// The body is rebuilt for each retry, so the page-load event is recorded again;
				// the timer is not restarted.
				JSONObject deviceInfo = buildDeviceInfoJson();
				JSONObject postData = buildRegistrationJson(deviceInfo);
				final String postDataStr = postData.toString();

				// Perform web-page POST
				postRegistration(view, postDataStr);
				break;
			default:
				if (LoggerFacade.isLoggable(TAG, Log.INFO)) {
					LoggerFacade.info(TAG,
							"Activation, Closing web-page due to error: "
									+ errorCode);
				}
				closeProgressDialog(true, false);

				cancelTimeout();

				showNoInternet(true, false, false);
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			if (LoggerFacade.isLoggable(TAG, Log.INFO)) {
				LoggerFacade.info(TAG,
						"Activation, Closing web-page due to SSL error: "
								+ error);
			}
			// Cancels the load instead of proceeding past the certificate error.
			handler.cancel();

			closeProgressDialog(true, false);

			if (timeoutThread != null) {
				timeoutThread.cancel();
				timeoutThread = null;
			}

			showNoInternet(true, false, false);
		}
	}

	@Override
	public void updateProtectionRules() {
	}

	/*
	 * ---------------CSP callbacks--------------------
	 */

	@Override
	public void refresh() {
		// CSP callback, reached after the registration calls in sendResponse. The Handler is
		// created on the UI thread, so the success dialog is posted there 1000 ms later.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Show the success dialog after one second
				Handler h = new Handler();

				h.postDelayed(new Runnable() {
					public void run() {
						showDialog(
								VPNDialogItem.VPNDialog.DLG_ACTIVATION_COMPLETED
										.getValue(),
								getString(com.zenrivio.safeconnect.registration.R.string.popup_activation_successful),
								getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text),
								com.zenrivio.safeconnect.registration.R.drawable.ic_checkmark_success);
					}
				}, 1000);
			}
		});
	}

	public final void trackEvent(String eventId, String screen, String action, String label, String category, String screenTag) {
		Thread thread = new Thread(new Runnable() {
			public void run() {

			}
		});

		thread.start();
	}

	/**
	 * Removes every WebView cookie before loading; any exception is only logged at debug level.
	 */
	public void clearCookies() {
		try {
			CookieSyncManager.createInstance(this);
			CookieManager syncManager = CookieManager.getInstance();
			if (syncManager != null) {
				syncManager.removeAllCookie();
			}

		} catch (Exception e) {
			LoggerFacade.debug(TAG, "Activation, CleanCookies ", e);
		}
	}

	/**
	 * With no network it shows the connectivity overlay and stops. On a slow link it shows the
	 * slow-network dialog, whose buttons later load with a null bundle, so saved state is not
	 * restored on that path. Otherwise it marks the WebView initialized and loads.
	 */
	public final void checkConnectionAndLoad(Bundle savedInstanceState,boolean toast) {
		// Check network connectivity
		if (!DeviceUtils2.isNetworkAvailable(this)) {
			showNoInternet(true, true, toast);
			return;
		} else {
			if (!DeviceUtils2.isHighSpeedConnected(this)) {
				showDialog(VPNDialogItem.VPNDialog.DLG_SLOW_NETWORK_ERROR.getValue(), getString(com.zenrivio.safeconnect.registration.R.string.popup_slow_connection), getString(com.zenrivio.safeconnect.registration.R.string.popup_continue_action), getString(com.zenrivio.safeconnect.registration.R.string.popup_use_wifi_action), com.zenrivio.safeconnect.registration.R.drawable.ic_warning);
				return;
			}
		}

		webViewInitialized = true;
		loadActivationPage(savedInstanceState);
	}

	public final void postRegistration(WebView view, String postDataStr) {
		// Endpoint URL from the credential store. The challenge is computed over this URL and the
		// exact body string, then appended as the authContext query parameter.
		String url = ApiCredentials.getCredential(this, 1);
		if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
			LoggerFacade.debug(TAG, "MSC.Activation.url = " + url + ", postData = " + postDataStr);
		String challenge = ApiClient.encryptChallenge(this, url, postDataStr, 1);

		if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
			LoggerFacade.debug(TAG, "MSC.RetroAPI.challengetoSend generated");

		url = url + "?authContext=" + challenge;
		CookieSyncManager.createInstance(this);
		CookieManager syncManager = CookieManager.getInstance();
		// Cookies are cleared again here, because ERROR_CONNECT retries call this method without
		// going through loadActivationPage.
		syncManager.removeAllCookie();
		// The body is sent as UTF-8 bytes of the same string that was used for the challenge.
		view.postUrl(url, postDataStr.getBytes(Charset.forName("UTF-8")));
		// Resets the start time so a retried POST is timed from its own start.
		pageLoadStartTime = System.currentTimeMillis();
	}

	/**
	 * Styles the overlay texts and wires its two actions: the check-connection link opens the
	 * system Wi-Fi settings, and Try Again re-runs the connectivity check.
	 */
	public final void initNoInternetViews() {
		noInternetLayout = (RelativeLayout) findViewById(R.id.rlNoInternet);

		TextView tvNoInternetTitle = (TextView) findViewById(R.id.tvNoInternetTitle);
		tvNoInternetTitle.setTypeface(FontUtils.getTypeface(this), Typeface.BOLD);
		TextView tvNoInternetContent = (TextView) findViewById(R.id.tvNoInternetContent);
		tvNoInternetContent.setTypeface(FontUtils.getTypeface(this), Typeface.NORMAL);

		TextView tvCheckConnection = (TextView) findViewById(R.id.tvCheckConnection);
		tvCheckConnection.setTypeface(FontUtils.getTypeface(this), Typeface.BOLD);
		tvCheckConnection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startActivity(new Intent("android.settings.WIFI_SETTINGS"));
					}
				});
			}
		});

		Button btnTryAgain = (Button) findViewById(R.id.btnTryAgain);
		btnTryAgain.setTypeface(FontUtils.getTypeface(this), Typeface.BOLD);
		btnTryAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null bundle means a retry always sends a fresh POST; true shows a toast if the
				// network is still unavailable.
				checkConnectionAndLoad(null, true);
			}
		});
	}

}
