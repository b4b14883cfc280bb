/*
 * Runs startup work and, after a fixed delay, chooses the next screen. onCreate binds the branding
 * views and may start a captive-portal check. It then loads PolicyPreferenceStore into settings,
 * which the delayed callback and onDismiss read later. It also refreshes VPN and bypass state
 * after an app update, branches on first launch versus returning launch, creates the what's-new
 * dialog fragment and schedules navigation. proceedToNextScreen routes to the EULA, the quick
 * tour, the what's-new dialog, or openLandingOrForceUpgrade. The activity is also a
 * DialogInterface.OnDismissListener, and its onDismiss repeats the first-start versus landing
 * choice.
 */
package com.zenrivio.safeconnectui.onboarding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.appsflyer.AppsFlyerLib;
import com.zenrivio.safeconnect.framework.core.MSCIntents;
import com.zenrivio.safeconnect.framework.datastorage.AppConfigPreferenceStore;
import com.zenrivio.safeconnect.framework.datastorage.AppSettings;
import com.zenrivio.safeconnect.framework.datastorage.ConfigManager;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.R;
import com.zenrivio.safeconnectui.service.WiFiListenerService;

import app.activation.InstallReferrerManager;
import app.activation.RetroApiHelper;
import vpn.bypass.BypassAppsManager;
import fonts.FontUtils;
import branding.ImageUrlResolver;
import app.logging.LoggerFacade;
import app.network.CaptivePortalCheck;
import app.network.DeviceUtils2;
import util.StickyNotificationUtils;
import app.vpn4.VpnConnectionManager;
import dialog.WhatsNewDialogFragment;

import java.io.File;

public class SplashActivity extends AppCompatActivity
	implements DialogInterface.OnDismissListener
{

    private static final String TAG = "SplashActivity";

	/**
	 * Logs in through VpnConnectionManager off the main thread. It returns null and has no
	 * post-execute step. onCreate starts it only for non-first launches.
	 */
	public static class BackgroundWarmupTask extends AsyncTask
	{
		/**
		 * onCreate passes the application context, which outlives this activity, to this field.
		 */
		@SuppressLint("StaticFieldLeak")
		public Context context;

		public BackgroundWarmupTask(Context context)
		{
			this.context = context;
		}

		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		public Object doInBackground(Object... params)
		{
			VpnConnectionManager vpnConnectionManager = VpnConnectionManager.getInstance(context);
			vpnConnectionManager.login();
			return null;
		}
	}

	/**
	 * Assigned in onCreate. The delayed callback and onDismiss dereference it, so onCreate must
	 * run first.
	 */
	public PolicyPreferenceStore settings;

	public LinearLayout coBrandingLayout;
	public TextView offeredByText;
	public ImageView partnerLogoView;

	/**
	 * Created in onCreate before navigation is scheduled. The null and isAdded checks keep it from
	 * being added twice.
	 */
	public WhatsNewDialogFragment whatsNewFragment;

	private void bindViews()
	{
		coBrandingLayout = (LinearLayout) findViewById(R.id.llCoBranding);
		offeredByText = (TextView) findViewById(R.id.tvOfferedBy);
		offeredByText.setTypeface(FontUtils.getTypeface(this));

		partnerLogoView = (ImageView) findViewById(R.id.ivPartnerLogo);
	}

	private void updatePartnerBranding()
	{
		// The logo path is <filesDir>/<partner directory>/<PARTNER_LOGO_FILE>.
		File file = new File(getFilesDir().getAbsolutePath()
				+ File.separator
				+ ImageUrlResolver
				.getInstance(this).getPartnerDirectory()
				+ File.separator
				+ ImageUrlResolver.PARTNER_LOGO_FILE);
		if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
		{
			LoggerFacade.debug(TAG, "----------Partner path = " + file.getAbsolutePath());
		}

		// The co-branding row is shown only when the logo file exists; otherwise both the row and
		// the logo view are hidden.
		if (file.exists())
		{
			if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
			{
				LoggerFacade.debug(TAG, "----------File found setting image");
			}
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			coBrandingLayout.setVisibility(View.VISIBLE);
			partnerLogoView.setImageBitmap(bitmap);
		}
		else
		{
			if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
			{
				LoggerFacade.debug(TAG, "----------File Not found Hiding view");
			}
			coBrandingLayout.setVisibility(View.GONE);
			partnerLogoView.setVisibility(View.GONE);
		}
	}

	/**
	 * Compares the version name stored in app configuration with the installed version name. An
	 * empty stored version skips the refresh entirely.
	 */
	public final void handleAppUpdate()
	{
		AppConfigPreferenceStore appConfiguration = AppConfigPreferenceStore.getInstance(this);
		String oldVersion = appConfiguration.getVersionName();

		String curVersion = DeviceUtils2.getAppVersionName(this);

		// handle app update
		if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
		{
			LoggerFacade.debug(TAG, "APP_UPDATED handleAppUpdate, old version = " + oldVersion + "  curVersion= " + curVersion);
		}
		// When an update is detected, the VPN state and the bypass-apps list are refreshed.
		if (!TextUtils.isEmpty(oldVersion) && StickyNotificationUtils.isAppUpdated(oldVersion, curVersion))
		{
			VpnConnectionManager vpnConnectionManager = VpnConnectionManager.getInstance(this);
			vpnConnectionManager.refreshVpnState();

			if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
			{
				LoggerFacade.debug(TAG, "APP_UPDATED updateByPassAppsListOnAppUpdate called");
			}
			BypassAppsManager.refreshBypassAppsOnUpdate(this);
		}
	}

	public final void scheduleNextScreen()
	{
		// The handler is created on the thread running onCreate, so the callback runs there 4000
		// ms later.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				proceedToNextScreen();
			}
		}, 4000);
	}

	public final void proceedToNextScreen()
	{
		// The delayed callback can fire after the activity has already finished; returning here
		// stops a second screen from being started.
		if (isFinishing())
		{
			return;
		}
		if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
		{
			LoggerFacade.debug(TAG, "proceedToNextScreen APP_UPDATED versionName: "
					+ DeviceUtils2.parseVersion(
					DeviceUtils2.getAppVersionName(this)) + "  isVPNBypassAppsListPrepared: " + settings.isVpnBypassAppsListPrepared());
		}

		AppSettings appSettings = AppSettings.getInstance(this);
		if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
		{
			LoggerFacade.debug(TAG, "UM, " + "key_first_launch" + " = " + appSettings.isFirstLaunch());
			LoggerFacade.debug(TAG, "UM, " + "key_first_main_launch" + " = " + appSettings.isFirstMainLaunch());
			LoggerFacade.debug(TAG, "UM, " + "show_zenbedex" + " = " + appSettings.isShowZenbedex());
			LoggerFacade.debug(TAG, "UM, " + "notify_about_connect" + " = " + appSettings.isNotifyAboutConnect());
			LoggerFacade.debug(TAG, "UM, " + "show_promo_bubble" + " = " + appSettings.isShowPromoBubble());
			LoggerFacade.debug(TAG, "UM, " + "show_notification_bubble" + " = " + appSettings.isShowNotificationBubble());
			LoggerFacade.debug(TAG, "UM, " + "turn_off_vpn_in_sleep_mode" + " = " + appSettings.isTurnOffVpnInSleepMode());
			LoggerFacade.debug(TAG, "UM, " + "user_type" + " = " + appSettings.getUserType());
			LoggerFacade.debug(TAG, "UM, " + "current_subs" + " = " + appSettings.getCurrentSubs());
			LoggerFacade.debug(TAG, "UM, " + "remaining_traffic" + " = " + appSettings.getRemainingTraffic());
		}

		if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
		{
			LoggerFacade.debug(TAG, "isPremiumUser: " + StickyNotificationUtils.isPremium(this) + "  remainingData: " + settings.getLastRemainingData());
		}

		// On first start, the what's-new dialog is shown if it is unaccepted and not already
		// added; otherwise the EULA screen opens.
		if (settings.isFirstTimeStart())
		{
			if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
			{
				LoggerFacade.debug(TAG, "upgrade new user, show whats new = " + !PolicyPreferenceStore.getInstance(
						getApplicationContext()).isWhatsNewPageAccepted());
			}
			/* show the whats new page  */
			if (!settings.isWhatsNewPageAccepted() && whatsNewFragment != null && !whatsNewFragment.isAdded())
			{
				// commitAllowingStateLoss lets this delayed commit go through even if the activity
				// has already saved its state.
				getSupportFragmentManager().beginTransaction().add(whatsNewFragment, "WhatsNewDialog Fragment").commitAllowingStateLoss();
			}
			else
			{
				startActivity(MSCIntents.SHOW_EULA_SCREEN.toIntent(this).setFlags(
						Intent.FLAG_ACTIVITY_SINGLE_TOP));
				finish();
			}
		}
		else
		{
			// The quick tour opens only when the flow type is 0, ZenbeDex is not over, and a
			// network is available.
			if (settings.getMscFlowType() == 0 && !settings.isZenbeDexOver()
					&& DeviceUtils2.isNetworkAvailable(this))
			{
				startActivity(MSCIntents.SHOW_QUICK_TOUR_SCREEN.toIntent(this).setFlags(
						Intent.FLAG_ACTIVITY_SINGLE_TOP));
				finish();
			}
			else
			{
				// The sticky notification is restarted only after the first landing has happened.
				if (!settings.isFirstTimeLanding())
				{
					// Restart sticky notification in the background if needed
					StickyNotificationUtils.restartStickyIfNeeded(this);
				}
				/* show the whats new page  */
				if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
				{
					LoggerFacade.debug(TAG, "upgrade/ new, show whats new = " + !PolicyPreferenceStore.getInstance(
							getApplicationContext()).isWhatsNewPageAccepted());
				}
				// This is the same what's-new check as in the first-start branch; when the dialog
				// is skipped, the user goes straight to landing or force-upgrade.
				if (!settings.isWhatsNewPageAccepted() && whatsNewFragment != null && !whatsNewFragment.isAdded())
				{
					getSupportFragmentManager().beginTransaction().add(whatsNewFragment, "WhatsNewDialog Fragment").commitAllowingStateLoss();
				}
				else
				{
					openLandingOrForceUpgrade();
				}
			}
		}
	}

	public final void openLandingOrForceUpgrade()
	{
		// Both version strings become floats through parseVersion and are compared numerically.
		// For example, if they parse to 5.2 (latest) and 5.1 (installed) and force upgrade is
		// enabled, the force-upgrade screen opens.
		float appLatestVersion = DeviceUtils2.parseVersion(PolicyPreferenceStore.getInstance(this).getAppNewerVersion());
		float appCurrentVersion = DeviceUtils2.parseVersion(
				DeviceUtils2.getAppVersionName(this));

		if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
		{
			LoggerFacade.debug(TAG, "APP_UPDATED (from csp) latestAppVersion = " + appLatestVersion);
			LoggerFacade.debug(TAG, "APP_UPDATED (from PkgMgr)currentAppVersion = " + appCurrentVersion);
			LoggerFacade.debug(TAG, "APP_UPDATED isForceUpgradeEnabled = " + settings.isForceUpgradeEnabled());
		}

		if (settings.isForceUpgradeEnabled() && appLatestVersion > appCurrentVersion)
		{
			startActivity(MSCIntents.SHOW_FORCE_UPGRADE_SCREEN.toIntent(this).setFlags(
					Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		else
		{
			startActivity(MSCIntents.SHOW_LANDING_SCREEN.toIntent(this).setFlags(
					Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		// This activity finishes in both branches, so it never stays beneath the next screen.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		bindViews();

		// The captive-portal check starts only when a network is available and it is Wi-Fi.
		if (DeviceUtils2.isNetworkAvailable(this) && DeviceUtils2.isWifiConnected(this))
			CaptivePortalCheck.getInstance(this).check();

		settings = PolicyPreferenceStore.getInstance(this);

		if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
		{
			LoggerFacade.debug(TAG, "isQAFlavor? " + settings.isMscProductFlavorQa());
		}

		// Runs before ConfigManager is obtained and before the first-launch branching.
		handleAppUpdate();

		// The returned instance is not kept; the call is made only for getInstance's own effects.
		ConfigManager.getInstance(this);

		// First landing seeds remaining data with 250.0, starts the install-referrer manager and
		// requests EULA info. Later launches start AppsFlyer and the VPN login task instead.
		if (settings.isFirstTimeLanding())
		{
			settings.setLastRemainingData(250.0); //remainingData is set to 250 for first time
			InstallReferrerManager.getInstance(this).start();

			RetroApiHelper.getEulaInfo(getApplicationContext());
		}
		else
		{
			//start Apps Flyer
			AppsFlyerLib.getInstance().start(this.getApplication());
			new BackgroundWarmupTask(getApplicationContext()).execute();
		}

		// Must exist before the delayed callback runs, or the what's-new check treats it as
		// unavailable and skips the dialog.
		whatsNewFragment = new WhatsNewDialogFragment();
		scheduleNextScreen();
		// Relies on bindViews having already set coBrandingLayout and partnerLogoView.
		updatePartnerBranding();

		// After a reboot, the sticky notification and WiFiListenerService are restarted. The flag
		// is then cleared so this runs once each time it is set.
		if (settings.isDeviceRebooted())
		{
			if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
			{
				LoggerFacade.debug(TAG, " BOOT_COMPLETED restartStickyNotificationService and WiFiListenerService, isDeviceRebooted: true");
			}
			StickyNotificationUtils.restartStickyIfNeeded(this);//if device is rebooted, then start sticky notification
			startService(new Intent(SplashActivity.this, WiFiListenerService.class));
			settings.setDeviceRebooted(false);
		}
	}

	@Override
	public void onDismiss(DialogInterface arg0)
	{
		//When whatsnew fragment is dismissed
		if (settings.isFirstTimeStart())
		{
			startActivity(MSCIntents.SHOW_EULA_SCREEN.toIntent(this).setFlags(
					Intent.FLAG_ACTIVITY_SINGLE_TOP));

			finish();
		}
		else
		{
			openLandingOrForceUpgrade();
		}
	}
}
