/*
 * Shows the licence-agreement screen, then runs activation and a location-permission step before
 * routing to the landing or quick-tour screen. The agreement text is built by buildEulaText from
 * branding and policy preferences, and linkHandler resolves tapped links with the same fallback
 * order. Start calls openMainActivity, which shows the shared progressDialog and starts
 * activation; the result returns through proceedToFinish2 or onActivationStatus, and both dismiss
 * the dialog first. On success, requestBackgroundLocation opens a permission info screen for
 * result; its result leads to a fine-location request, whose result bumps a stored counter and
 * ends in openNextScreen. If no policy licence URL is stored at creation, the activity registers
 * as a RetroApiHelper listener and rebuilds the text on success.
 */
package com.zenrivio.safeconnectui.onboarding;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.appsflyer.AppsFlyerLib;
import com.zenrivio.baseuiframework.model.VPNDialogItem;
import com.zenrivio.safeconnect.framework.BaseApplication;
import com.zenrivio.safeconnect.framework.core.MSCIntents;
import com.zenrivio.safeconnect.framework.datastorage.BrandingPrefs;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.R;
import com.zenrivio.safeconnectui.home.mainActivityMgr.MainActivity;

import app.activation.ActivationHelper;
import app.activation.ActivationListener;
import app.activation.RetroApiHelper;
import listeners.DialogActionListener;
import app.dialog.ProgressAlertDialog;
import app.dialog.VpnPrimaryDialogFragment;
import base.BaseDialogFragment;
import app.logging.LoggerFacade;
import app.network.PermissionUtils;
import compat.PermissionRequester;
import callbacks.ActivationCallback;
import concurrent.ThreadUtils;
import app.troubleshooting.TroubleshootingUtils;
import fonts.FontUtils;
import app.ui.HyperlinkHelper;
import app.ui.SpanMovementHelper;
import app.ui.ToastUtil;
import util.StickyNotificationUtils;

public class EulaActivity extends AppCompatActivity implements ActivationCallback, ActivationListener {
    /** Log tag. */
    final static String MY_NAME = "EulaActivity";

    /**
     * Request code for the fine-location permission request; onRequestPermissionsResult acts only
     * on this code.
     */
    public final int permissionRequestCode = 151;
    /**
     * Request code for the location-permission info screen started in requestBackgroundLocation;
     * onActivityResult matches only this code.
     */
    public final int locationRequestCode = 1991;
    /**
     * Shared by showProgressDialog and dismissDialog: null means no dialog is showing, which lets
     * showProgressDialog keep at most one dialog open.
     */
    public ProgressAlertDialog progressDialog = null;

    /**
     * Does nothing once the activity is finishing, so in that case the field keeps its reference
     * instead of being reset to null.
     */
    private void dismissDialog() {
        if (!isFinishing()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Logo-click count that shows the troubleshooting toast; it is read from preferences only on
     * the first click of a window, when the shared click count is 0.
     */
    public long troubleshootClickTarget = 0;

    /**
     * Holds the most recent dialog built by showDialog; each call replaces it.
     */
    public BaseDialogFragment vpnDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_eula);
        // The listener is registered only when the policy store has no licence URL, even if
        // branding prefs supply one; the text is still built right away from the fallbacks.
        if (TextUtils.isEmpty(PolicyPreferenceStore.getInstance(getApplicationContext()).getShowEulaUrl())) {
            RetroApiHelper.setListener(this);
        }
        setupViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (LoggerFacade.isLoggable(MY_NAME, Log.DEBUG)) {
            LoggerFacade.debug(MY_NAME, "onResume()");
        }
    }

    /**
     * Nothing is written to outState and the superclass is not called, so view and fragment state
     * are not saved when the activity is recreated.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (LoggerFacade.isLoggable(MY_NAME, Log.DEBUG)) {
            LoggerFacade.debug(MY_NAME, "onSaveInstanceState()");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the info screen leads to the fine-location request; any other result,
        // such as a cancel, goes straight to the next screen.
        if (requestCode == locationRequestCode) {
            if (resultCode == RESULT_OK) {
                PermissionRequester.requestPermissions(this, new String[]{ACCESS_FINE_LOCATION}, permissionRequestCode);
            } else {
                // redirect to next screen
                openNextScreen();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case permissionRequestCode: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // the flow continues the same way whether or not the permission was granted
                }
                // The counter rises on every result for this request code, granted or denied; for
                // example a stored 2 becomes 3, and only then does routing happen.
                PolicyPreferenceStore policyStore = PolicyPreferenceStore.getInstance(this);
                int askedCount = policyStore.getLocationPermissionAskedCount();
                policyStore.setLocationPermissionAskedCount(askedCount + 1);
                // redirect to next screen
                openNextScreen();
            }
        }
    }

    private void setupViews() {
        // Repeated clicks on the app logo start troubleshooting logging
        View logo = findViewById(R.id.ivAppLogo);
        // Each tap feeds handleTroubleshootingClick, which counts taps toward the configured
        // target.
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleTroubleshootingClick(getApplicationContext());
            }
        });

        Button btnStart = findViewById(R.id.btnStart);
        btnStart.setTypeface(FontUtils.getTypeface(this), Typeface.BOLD);
        // Order matters here: first-start is cleared and AppsFlyer is set up through the
        // application before its tracking starts, and only then does activation begin.
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PolicyPreferenceStore.getInstance(EulaActivity.this).setFirstTimeStart(false);
                ((BaseApplication) getApplication()).initAppsFlyer(getApplicationContext());
                AppsFlyerLib.getInstance().start(getApplication());
                openMainActivity();
            }
        });

        TextView tvEula = findViewById(R.id.tvEula);
        Spannable textToSpan = (Spannable) Html.fromHtml(buildEulaText());
        // getColor returns an ARGB int that becomes a hex string with alpha; for example
        // 0xFF0000FF gives "#ff0000ff".
        tvEula.setText(HyperlinkHelper.applyLinkColor(textToSpan, "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.blueLight_HyperLink))));
        tvEula.setTypeface(FontUtils.getTypeface(this));
        // Taps on URLSpan links are passed to linkHandler, which expects what 100 with an Object[]
        // of spans in obj.
        tvEula.setMovementMethod(SpanMovementHelper.getMovementMethod(linkHandler, URLSpan.class));
    }

    /**
     * Resolves the licence URL as branding prefs, then policy store, then the license URL from
     * StickyNotificationUtils; the privacy URL is the policy store value, then the privacy URL
     * from StickyNotificationUtils. This is the same order as buildEulaText, so the span URLs
     * built there match the values compared here.
     */
    public Handler linkHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 100) {
                final PolicyPreferenceStore policyPreferenceStore = PolicyPreferenceStore.getInstance(getApplicationContext());
                String eulaUrl = BrandingPrefs.getInstance(EulaActivity.this).getEulaUrl();
                if (TextUtils.isEmpty(eulaUrl)) {
                    eulaUrl = policyPreferenceStore.getShowEulaUrl();
                }
                String privacyUrl = policyPreferenceStore.getShowPrivacyPolicyUrl();

                if (TextUtils.isEmpty(eulaUrl)) {
                    eulaUrl = StickyNotificationUtils.getLicenseUrl(getApplicationContext());
                }

                if (TextUtils.isEmpty(privacyUrl)) {
                    privacyUrl = StickyNotificationUtils.getPrivacyUrl(getApplicationContext());
                }

                Object[] objects = (Object[]) msg.obj;
                for (Object object : objects) {
                    if (object instanceof URLSpan) {
                        final String spanUrl = ((URLSpan) object).getURL();
                        LoggerFacade.debug(MY_NAME, "retro.eulaUrl = " + eulaUrl + ", spanUrl = " + spanUrl + ", privacyUrl = " + privacyUrl);
                        // Exact string match against each resolved URL; a span that matches
                        // neither opens nothing, and if both URLs are equal the licence branch
                        // wins.
                        if (spanUrl.equals(eulaUrl)) {
                            StickyNotificationUtils.openUrl(EulaActivity.this, eulaUrl);
                        } else if (spanUrl.equals(privacyUrl)) {
                            StickyNotificationUtils.openUrl(EulaActivity.this, privacyUrl);
                        }
                    }
                }
            }
        }
    };

    /**
     * Goes to the landing screen (clearing the stack above it) when the device is added, the user
     * is premium, or no provisioning ID is stored; otherwise it goes to the quick tour. The
     * activity finishes on both paths.
     */
    public final void openNextScreen() {
        if (PolicyPreferenceStore.getInstance(this).isDeviceAdded() || StickyNotificationUtils.isPremium(getApplicationContext()) || TextUtils.isEmpty(PolicyPreferenceStore.getInstance(this).getUserProvisioningId())) {
            Intent intent = MSCIntents.SHOW_LANDING_SCREEN.toIntent(this);
            startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
        } else {
            startActivity(MSCIntents.SHOW_QUICK_TOUR_SCREEN.toIntent(this).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
        }
    }

    /**
     * Fills the eula_text format with the licence URL first and the privacy URL second; callers
     * parse the result as HTML.
     */
    public final String buildEulaText() {
        String eulaFormat = getString(R.string.eula_text);

        String eulaUrl;
        final BrandingPrefs brandingPrefs = BrandingPrefs.getInstance(EulaActivity.this);
        final PolicyPreferenceStore policyPreferenceStore = PolicyPreferenceStore.getInstance(EulaActivity.this);

        // A branding URL is used only when it is non-null and non-empty; otherwise the
        // policy-store URL is taken, and an empty result falls back further below.
        if (brandingPrefs.getEulaUrl() != null && !brandingPrefs.getEulaUrl().isEmpty()) {
            eulaUrl = brandingPrefs.getEulaUrl();
        } else {
            eulaUrl = policyPreferenceStore.getShowEulaUrl();
        }

        String privacyUrl = policyPreferenceStore.getShowPrivacyPolicyUrl();
        LoggerFacade.debug(MY_NAME, "retro.eulaUrl before = " + eulaUrl + ", privacyUrl = " + privacyUrl);

        if (TextUtils.isEmpty(eulaUrl)) {
            eulaUrl = StickyNotificationUtils.getLicenseUrl(getApplicationContext());
        }

        if (TextUtils.isEmpty(privacyUrl)) {
            privacyUrl = StickyNotificationUtils.getPrivacyUrl(getApplicationContext());
        }


        LoggerFacade.debug(MY_NAME, "retro.eulaUrl after = " + eulaUrl + ", privacyUrl = " + privacyUrl);
        return String.format(eulaFormat, eulaUrl,  privacyUrl);
    }

    @Override
    public void onSuccess2(Object response) {
        if (LoggerFacade.isLoggable(MY_NAME, Log.DEBUG)) {
            LoggerFacade.debug(MY_NAME, "MSC.RetroAPI.getEulaInfo.onResponse.onSucess.response = " + response);
        }

        // Clears the listener that onCreate registered.
        RetroApiHelper.setListener(null);

        TextView tvEula = findViewById(R.id.tvEula);
        Spannable textToSpan = (Spannable) Html.fromHtml(buildEulaText());
        tvEula.setText(HyperlinkHelper.applyLinkColor(textToSpan, "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.blueLight_HyperLink))));
    }

    @Override
    public void onError2(int error) {
        RetroApiHelper.setListener(null);
    }

    /**
     * The helper reports back through proceedToFinish2 on success or onActivationStatus with a
     * status code.
     */
    public final void openMainActivity() {
        // The progress dialog stays up until proceedToFinish2 or onActivationStatus dismisses it.
        showProgressDialog();
        ActivationHelper activationHelper = new ActivationHelper(EulaActivity.this, getApplicationContext());
        activationHelper.startActivation(MainActivity.class);
    }

    public final void requestBackgroundLocation() {
        // Show the location permission info screen unless background location is already granted
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intentToShowLocationPermission = MSCIntents.SHOW_LOCATION_PERMISSION_INFO.toIntent(EulaActivity.this);
                intentToShowLocationPermission.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // Without background location the info screen opens for a result handled in
                // onActivityResult; with it already granted, routing happens at once.
                if (!PermissionUtils.hasAllPermissions(EulaActivity.this, new String[]{ACCESS_BACKGROUND_LOCATION})) {
                    startActivityForResult(intentToShowLocationPermission, locationRequestCode);
                } else {
                    if (LoggerFacade.isLoggable(MY_NAME, Log.DEBUG)) {
                        LoggerFacade.debug(MY_NAME, "All permissions are granted.");
                    }
                    // redirect to next screen
                    openNextScreen();
                }

            }
        });
    }

    @Override
    public void proceedToFinish2() {
        if (LoggerFacade.isLoggable(MY_NAME, Log.DEBUG)) {
            LoggerFacade.debug(MY_NAME, "proceedToFinish() called");
        }

        dismissDialog();
        requestBackgroundLocation();
    }

    /**
     * Does nothing unless troubleshooting logging is enabled. On the first click of a window it
     * loads the target and starts the click timer, then it counts the click. The toast appears
     * only when the count equals the target exactly; with a target of 5, clicks 1 to 4 show
     * nothing and click 5 shows it. Nothing appears while logging is already running.
     */
    public final void handleTroubleshootingClick(Context context) {

        if (PolicyPreferenceStore.getInstance(context).isTsLoggingEnabled()) {
            final int clickCount = TroubleshootingUtils.getClickCount();
            if (clickCount == 0) {
                //Get the required click target.
                troubleshootClickTarget =
                        PolicyPreferenceStore.getInstance(context).getTsLoggingEnableClicks();
                //Start the click window timer
                TroubleshootingUtils.scheduleClickTimer(context);
            }
            //Start counting the click for troubleshooting
            TroubleshootingUtils.incrementClickCount();
            int newClickCount = TroubleshootingUtils.getClickCount();
            if (LoggerFacade.isLoggable(MY_NAME, Log.DEBUG)) {
                LoggerFacade.debug(MY_NAME, "TSDL, current click count = " + newClickCount);
            }

            // Equality rather than greater-or-equal means clicks past the target show nothing more
            // until the shared count starts over.
            if (newClickCount == troubleshootClickTarget && !app.troubleshooting.TroubleshootingLogger.isTSLoggingInProgress()) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.makeText(context,
                                com.zenrivio.safeconnect.registration.R.string.toast_troubleshooting_started, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    //region Activation
    private void showProgressDialog() {
        // Posted to the UI thread; the null check keeps repeated calls, such as from the dialog
        // buttons, from stacking dialogs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = ProgressAlertDialog.create(EulaActivity.this, getString(com.zenrivio.baseuiframework.R.string.popup_page_processing_text), null, true, false);
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * Variant without a title; it passes null, which makes showDialog pick the untitled item
     * constructor.
     */
    private void showVpnDialog(int dialogType, String contentText, String secButtonText, int drawable) {
        showDialog(dialogType,
                contentText,
                secButtonText,
                null,
                drawable);
    }

    private void showDialog(int dialogType,
                            String contentText,
                            String secButtonText,
                            String title,
                            int drawable) {
        // A null title selects the constructor without a title; -1 is passed as the last argument
        // in both cases.
        VPNDialogItem dialogItem = title == null ? new VPNDialogItem(dialogType,
                contentText,
                secButtonText,
                drawable,
                -1) : new VPNDialogItem(dialogType,
                contentText,
                secButtonText,
                title,
                drawable,
                -1);
        // Every button shows the progress dialog before calling into the helper, because the
        // result returns through the same callbacks, and these dismiss it.
        vpnDialog = VpnPrimaryDialogFragment.createInstance(dialogItem, new DialogActionListener() {
            @Override
            public void onPositiveButtonClick(int dialogType) {
                showProgressDialog();
                ActivationHelper activationHelper = new ActivationHelper(EulaActivity.this, getApplicationContext());
                // With no provisioning ID stored, activation restarts from CSP; otherwise the flow
                // that fetches a provisioning ID is used.
                if (TextUtils.isEmpty(PolicyPreferenceStore.getInstance(getApplicationContext()).getUserProvisioningId())) {
                    activationHelper.startActivationFromCsp(false);
                } else {
                    activationHelper.startActivationToFetchProvisioningId(false);
                }
            }

            @Override
            public void onNegativeButtonClick(int dialogType) {
                // The completion dialog's negative action fetches provisioning info, while error
                // dialogs start the activation-code flow.
                if (dialogType == VPNDialogItem.VPNDialog.DLG_ACTIVATION_COMPLETED.getId()) {
                    showProgressDialog();
                    new ActivationHelper(EulaActivity.this, getApplicationContext()).fetchProvisioningInfo();
                } else {
                    showProgressDialog();
                    new ActivationHelper(EulaActivity.this, getApplicationContext()).startActivationCodeFlow();
                }
            }
        }, false);

        // FragmentManager throws IllegalStateException when a dialog is shown after state has been
        // saved; the error is logged and no dialog appears.
        try {
            final FragmentManager manager = getSupportFragmentManager();
            vpnDialog.show(manager, "no internet dialog");
        } catch (IllegalStateException e) {
            LoggerFacade.error(MY_NAME, "Activation, error in showing the dialog " + e.getMessage());
        }
    }

    @Override
    public void onActivationStatus(int statusCode) {
        if (LoggerFacade.isLoggable(MY_NAME, Log.DEBUG)) {
            LoggerFacade.debug(MY_NAME, "proceedToFinish() called, activationStatus = " + statusCode);
        }

        dismissDialog();

        switch (statusCode) {

            case 1:
                showVpnDialog(VPNDialogItem.VPNDialog.DLG_ACTIVATION_COMPLETED.getId(),
                        getString(R.string.activation_code_success),
                        getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text),
                        com.zenrivio.safeconnect.registration.R.drawable.ic_checkmark_success);
                break;
            case 3:
                showDialog(VPNDialogItem.VPNDialog.DLG_ACTIVATION_ERROR.getId(),
                        getString(R.string.activation_code_limit_exceeded),
                        getString(R.string.retry),
                        getString(R.string.activation_code_failed_try_later),
                        com.zenrivio.safeconnect.registration.R.drawable.ic_warning);
                break;
            case 4:
                showDialog(VPNDialogItem.VPNDialog.DLG_ACTIVATION_ERROR.getId(),
                        getString(R.string.activation_code_not_found),
                        getString(R.string.retry),
                        getString(R.string.activation_code_failed_try_later),
                        com.zenrivio.safeconnect.registration.R.drawable.ic_warning);
                break;
            default:
                showDialog(VPNDialogItem.VPNDialog.DLG_ACTIVATION_ERROR.getId(),
                        getString(R.string.activation_code_not_found),
                        getString(R.string.retry),
                        getString(R.string.activation_code_failed_try_later),
                        com.zenrivio.safeconnect.registration.R.drawable.ic_warning);
                break;
        }
    }
    //endregion
}
