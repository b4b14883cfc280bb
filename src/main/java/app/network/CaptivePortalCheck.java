/*
 * Detects a captive portal by requesting a generate_204 URL without following redirects. The
 * constructor reads the system's configured server host, strips any scheme and path, and stores
 * the rebuilt URL in static fields shared by all instances. check or checkWithListener starts a
 * ProbeTask. Its background step maps the HTTP code to a boolean, and onPostExecute saves that
 * boolean in the policy preference store and passes it to the listener once.
 */
package app.network;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import app.logging.LoggerFacade;

import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CaptivePortalCheck {
	/**
	 * Static, so the most recently constructed instance decides the URL that every probe uses.
	 */
	public static String serverHost;
    public static URL serverUrl;
    public PolicyPreferenceStore dataStore;

    public static interface CaptivePortalListener {
	    void onResult(boolean hasCaptivePortal);
	}
    
	public CaptivePortalListener listener;
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	public static volatile CaptivePortalCheck instance;

	public CaptivePortalCheck(Context context) {
		try {
			dataStore = PolicyPreferenceStore.getInstance(context);

			serverHost = Settings.Global.getString(context.getContentResolver(),
					"captive_portal_server");
			if (serverHost == null || serverHost.isEmpty()) {
				serverHost = "connectivitycheck.gstatic.com";
			}

			if(LoggerFacade.isLoggable("CaptivePortalCheck", Log.DEBUG)) {
				LoggerFacade.debug("CaptivePortalCheck", "CaptivePortalCheck, Server found:"+serverHost);
			}

			if(serverHost.contains("http")) {
				serverHost = serverHost.substring(serverHost.indexOf("://") + 3);
			}

			if(serverHost.contains("generate_204")) {
				serverHost = serverHost.substring(0, serverHost.indexOf("/generate_204"));
			}

			if(LoggerFacade.isLoggable("CaptivePortalCheck", Log.DEBUG)) {
				LoggerFacade.debug("CaptivePortalCheck", "CaptivePortalCheck, After removing protocol Server url:" + serverHost);
			}
			serverUrl = new URL("http", serverHost, "/generate_204");
			if(LoggerFacade.isLoggable("CaptivePortalCheck", Log.DEBUG)) {
				LoggerFacade.debug("CaptivePortalCheck", "CaptivePortalCheck, Host:"+serverUrl.getHost()+", URL:"+serverUrl);
			}
		} catch (MalformedURLException murle) {
			if(LoggerFacade.isLoggable("CaptivePortalCheck", Log.DEBUG)) {
				LoggerFacade.debug("CaptivePortalCheck", "CaptivePortalCheck MalformedURLException: " + murle+"\n invalid captive portal url: server: "+serverHost);
			}
		}
	}
	
    public static URL getServerUrl() {
        return serverUrl;
    }

	public static PolicyPreferenceStore getDataStore(CaptivePortalCheck captivePortalCheck) {
		return captivePortalCheck.dataStore;
	}

	public static CaptivePortalListener getListener(CaptivePortalCheck captivePortalCheck) {
		return captivePortalCheck.listener;
	}

	public static CaptivePortalListener setListener(CaptivePortalCheck captivePortalCheck, CaptivePortalListener listener) {
		captivePortalCheck.listener = listener;
		return listener;
	}

	public static CaptivePortalCheck getInstance(Context context) {
		if (instance == null) {
			synchronized (CaptivePortalCheck.class) {
				if (instance == null) {
					// Keeps the application context, so the long-lived singleton does not hold the
					// caller's Activity.
					instance = new CaptivePortalCheck(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	public void check() {
		// Runs on AsyncTask's default serial executor and keeps any listener already set.
		new CaptivePortalCheck.ProbeTask().execute();
	}

	/**
	 * Uses the thread pool, so this probe can run alongside other AsyncTasks; the listener is
	 * cleared after its single result.
	 */
	public void checkWithListener(CaptivePortalListener listener) {
		this.listener = listener;
		new ProbeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public class ProbeTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		public Boolean doInBackground(Void... arg0) {
			int httpResponseCode = 0;
			URL serverUrl = getServerUrl();
			HttpURLConnection urlConnection = null;
			try {
				// If serverUrl is null this throws a NullPointerException, which the generic catch
				// turns into 500.
				urlConnection = (HttpURLConnection)serverUrl.openConnection();
				// Redirects are not followed, so a portal's redirect shows up as its own status
				// code instead of the page it leads to.
				urlConnection.setInstanceFollowRedirects(false);
				urlConnection.setConnectTimeout(10*1000);
				urlConnection.setReadTimeout(10*1000);
				urlConnection.setUseCaches(false);
				urlConnection.setRequestProperty("User-Agent", "Android");
				urlConnection.setRequestProperty("Connection", "close"); // disable keep-alive to allow checks in new sockets
				// HttpURLConnection throws IOException here for status codes of 400 and above, so
				// those also end up as 500.
				urlConnection.getInputStream(); // get the response, but really only do this to get the response code
				httpResponseCode = urlConnection.getResponseCode();
			} catch (IOException ioe) {
				if(LoggerFacade.isLoggable("CaptivePortalCheck", Log.DEBUG)) {
					LoggerFacade.debug("CaptivePortalCheck", "testForCaptiveNetwork IOException: " + ioe);
				}
				httpResponseCode = 500; // Force 500
			} catch (Exception e) {
				if(LoggerFacade.isLoggable("CaptivePortalCheck", Log.DEBUG)) {
					LoggerFacade.debug("CaptivePortalCheck", "testForCaptiveNetwork Exception: " + e);
				}
				httpResponseCode = 500; // Force 500
			}finally {
				if(urlConnection != null) {
					urlConnection.disconnect();
				}
			}

			if(LoggerFacade.isLoggable("CaptivePortalCheck", Log.DEBUG)) {
				LoggerFacade.debug("CaptivePortalCheck", "testForCaptiveNetwork httpResponseCode: " + httpResponseCode);
			}

			//Code 204 means no portal, envelope response body, 200, probably with portal
			switch (httpResponseCode) {
				case 204:
					if(LoggerFacade.isLoggable("CaptivePortalCheck", Log.DEBUG)) {
						LoggerFacade.debug("CaptivePortalCheck", "testForCaptiveNetwork 204 NOT CAPTIVE PORTAL with Internet");
					}
					return false;
				case 500:
					if(LoggerFacade.isLoggable("CaptivePortalCheck", Log.DEBUG)) {
						LoggerFacade.debug("CaptivePortalCheck", "testForCaptiveNetwork 500 NOT CAPTIVE PORTAL without Internet");
					}
					return false;
			}

			if(LoggerFacade.isLoggable("CaptivePortalCheck", Log.DEBUG)) {
				LoggerFacade.debug("CaptivePortalCheck", "testForCaptiveNetwork: CAPTIVE PORTAL");
			}
			return true;
		}

		@Override
		public void onPostExecute(Boolean hasCaptivePortal) {
			// update cached state.
			if (hasCaptivePortal) {
				getDataStore(CaptivePortalCheck.this).setCaptivePortal(true);
				if(getListener(CaptivePortalCheck.this) != null) {
					if(LoggerFacade.isLoggable("CaptivePortalCheck", Log.DEBUG)) {
						LoggerFacade.debug("CaptivePortalCheck", "handleCaptivePortResponse hasCaptivePortal " + hasCaptivePortal);
					}
					getListener(CaptivePortalCheck.this).onResult(true);
				}
			} else {
				getDataStore(CaptivePortalCheck.this).setCaptivePortal(false);
				if(getListener(CaptivePortalCheck.this) != null) {
					if(LoggerFacade.isLoggable("CaptivePortalCheck", Log.DEBUG)) {
						LoggerFacade.debug("CaptivePortalCheck", "handleCaptivePortResponse hasCaptivePortal: " + hasCaptivePortal);
					}
					getListener(CaptivePortalCheck.this).onResult(false);
				}
			}
			// Clearing the listener makes each listener one-shot, so a later plain check() does
			// not call it again.
			setListener(CaptivePortalCheck.this, null);
		}
	}

}
