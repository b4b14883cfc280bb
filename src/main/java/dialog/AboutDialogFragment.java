/*
 * Shows the about dialog. onCreateDialog inflates the layout, styles and fills its texts, wires
 * the logo, links and button to this fragment's onClick, and shows the partner logo if its file
 * exists. onClick picks an action by view id: logo taps feed the troubleshooting click counter,
 * link taps resolve a URL from stored preferences or a fallback and open it, and the positive
 * button dismisses. The preference stores are read on each click, so a changed URL applies without
 * recreating the dialog.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import android.widget.Toast;

import com.zenrivio.safeconnect.framework.core.MSCIntents;
import com.zenrivio.safeconnect.framework.datastorage.BrandingPrefs;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.R;

import java.io.File;

import branding.ImageUrlResolver;
import concurrent.ThreadUtils;
import app.logging.LoggerFacade;
import app.network.DeviceUtils2;
import app.troubleshooting.TroubleshootingLogger;
import app.troubleshooting.TroubleshootingUtils;
import fonts.FontUtils;
import app.ui.ToastUtil;
import util.StickyNotificationUtils;

public class AboutDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "AboutDialog";

    /**
     * Holds the click target read from PolicyPreferenceStore.getTsLoggingEnableClicks at the first
     * click of a sequence. handleTroubleshootingClick compares it with the running count, and it
     * stays 0 until that first click.
     */
    public long troubleshootingTimestamp = 0;

    // Partner branding section
    public ImageView partnerLogoView;
    public TextView offeredByView;
    public LinearLayout partnerLayout;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(0, R.style.MyDialogStyle);
        AlertDialog.Builder dbuilder = new AlertDialog.Builder(getActivity());
        View aboutDialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_about, null);
        initViews(aboutDialogView);
        initPartnerViews(aboutDialogView);
        dbuilder.setView(aboutDialogView);
        final Dialog dialog = dbuilder.create();
        // Outside touches no longer close the dialog, but the fragment is left cancelable, so the
        // back key still does.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    private void initViews(View aboutView) {
        // The app logo takes clicks so that onClick can route them to handleTroubleshootingClick.
        aboutView.findViewById(R.id.ivAppLogo).setOnClickListener(this);
        // User id text view
        TextView userIDView = (TextView) aboutView.findViewById(R.id.tvUserID);
        userIDView.setVisibility(View.GONE);
        // Version Info label
        TextView versionInfoLbl = (TextView) aboutView.findViewById(R.id.tvVersionNo);
        versionInfoLbl.setTypeface(FontUtils.getTypeface(getActivity()), Typeface.BOLD);
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "versionName" + DeviceUtils2.getAppVersionName(getActivity()));
        }
        // version_name is a format string filled with the version name from DeviceUtils2.
        versionInfoLbl.setText(getActivity().getString(R.string.version_name, DeviceUtils2.getAppVersionName(getActivity())));

        // Copy right
        TextView copyRight = (TextView) aboutView.findViewById(R.id.tvCopyRight);
        copyRight.setTypeface(FontUtils.getTypeface(getActivity()));
        copyRight.setText(getActivity().getString(R.string.copy_right, getString(R.string.organisation_name)));

        // For Support
        TextView forSupport = (TextView) aboutView.findViewById(R.id.tvForSupport);
        forSupport.setTypeface(FontUtils.getTypeface(getActivity()));

        // Support Link
        TextView supportLink =  (TextView) aboutView.findViewById(R.id.tvSupportLink);
        supportLink.setTypeface(FontUtils.getTypeface(getActivity()));
        // The label shows a fixed default; onClick opens the branded support URL instead when one
        // is stored.
        supportLink.setText("https://support.vendor.example ");
        supportLink.setOnClickListener(this);

        // EULA Link
        TextView licenceLink =  (TextView) aboutView.findViewById(R.id.tvLicenseLink);
        licenceLink.setTypeface(FontUtils.getTypeface(getActivity()));
        licenceLink.setOnClickListener(this);

        // Privacy Link
        TextView privacyLink =  (TextView) aboutView.findViewById(R.id.tvPrivacyLink);
        privacyLink.setTypeface(FontUtils.getTypeface(getActivity()));
        privacyLink.setOnClickListener(this);

        // Open Source Link
        TextView openSourceLink =  (TextView) aboutView.findViewById(R.id.tvOpenSourceLicenseLink);
        openSourceLink.setTypeface(FontUtils.getTypeface(getActivity()));
        openSourceLink.setOnClickListener(this);

        // Positive button action
        Button positiveBtn = (Button) aboutView.findViewById(R.id.btnPositive);
        positiveBtn.setTypeface(FontUtils.getTypeface(getActivity()), Typeface.BOLD);
        positiveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        BrandingPrefs strings = BrandingPrefs.getInstance(getActivity().getApplicationContext());
        PolicyPreferenceStore preferenceStore = PolicyPreferenceStore.getInstance(getActivity().getApplicationContext());
        if (v.getId() == R.id.ivAppLogo) {
            handleTroubleshootingClick(getActivity().getApplicationContext());
        } else if (v.getId() == R.id.tvSupportLink) {
            String supportLink = "https://support.vendor.example ";
            // The branded URL wins unless it is null, empty or the two-quote literal, all of which
            // count as unset; getSupportUrl is called again for each check.
            if (strings.getSupportUrl() != null && !strings.getSupportUrl().isEmpty() && !strings.getSupportUrl().equals("''")) {
                supportLink = strings.getSupportUrl();
            }
            openUrl(supportLink);
        } else if (v.getId() == R.id.tvLicenseLink) {
            // The policy-store URL comes first. TextUtils.isEmpty treats null and the empty string
            // alike, and either one falls back to StickyNotificationUtils.getLicenseUrl.
            String licenceUrl = preferenceStore.getShowEulaUrl();
            if(TextUtils.isEmpty(licenceUrl))
                licenceUrl = StickyNotificationUtils.getLicenseUrl(getActivity().getApplicationContext());
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "licenceUrl: " + licenceUrl);
            }
            openUrl(licenceUrl);
        } else if (v.getId() == R.id.tvPrivacyLink) {
            // Same precedence as the licence link: the stored privacy URL first, then
            // StickyNotificationUtils as the fallback.
            String privacyUrl = preferenceStore.getShowPrivacyPolicyUrl();
            if (TextUtils.isEmpty(privacyUrl))
                privacyUrl = StickyNotificationUtils.getPrivacyUrl(getActivity().getApplicationContext());
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "privacyUrl: " + privacyUrl);
            }
            openUrl(privacyUrl);
        } else if (v.getId() == R.id.btnPositive) {
            dismiss();
        } else if (v.getId()== R.id.tvOpenSourceLicenseLink){
            openOpenSourceLicense();
            // dismiss() follows the launch here, as it does for the positive button.
            dismiss();
        }
    }

    /**
     * Counts logo clicks only while troubleshooting logging is enabled in PolicyPreferenceStore;
     * otherwise taps do nothing. The shared count lives in TroubleshootingUtils, while the target
     * lives in troubleshootingTimestamp.
     */
    private void handleTroubleshootingClick(final Context context) {
        if (PolicyPreferenceStore.getInstance(context).isTsLoggingEnabled()) {
            // At count 0 a new sequence starts: the target is re-read and the click timer is
            // scheduled, so a target changed mid-sequence only applies to the next sequence.
            if (TroubleshootingUtils.getClickCount() == 0) {
                // first time entry
                troubleshootingTimestamp = PolicyPreferenceStore.getInstance(context).getTsLoggingEnableClicks();
                TroubleshootingUtils.scheduleClickTimer(context);
            }

            TroubleshootingUtils.incrementClickCount();
            int currentCount = TroubleshootingUtils.getClickCount();
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
                LoggerFacade.debug(TAG, "TSDL, current click count = " + currentCount);

            // The test is equality, so the toast fires only on the click that reaches the target.
            // With a target of 5, clicks one to four show nothing, and the fifth shows the toast
            // if no logging is in progress. A sixth click in the same sequence shows nothing.
            if (currentCount == troubleshootingTimestamp) {
                if (!TroubleshootingLogger.isTSLoggingInProgress()) {
                    final Context finalContext = context;
                    // The toast is posted through ThreadUtils.runOnUiThread using the application
                    // context captured as finalContext.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.makeText(finalContext,
                                    com.zenrivio.safeconnect.registration.R.string.toast_troubleshooting_started,
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

        }

    }

    public final void initPartnerViews(View dialogView) {
        // Looks up the partner views before loadPartnerLogo runs, because loadPartnerLogo writes
        // to partnerLayout and partnerLogoView.
        partnerLayout = (LinearLayout) dialogView.findViewById(R.id.llCoBranding_about);
        offeredByView = (TextView) dialogView.findViewById(R.id.tvOfferedBy_about);
        offeredByView.setTypeface(FontUtils.getTypeface(getActivity()));
        partnerLogoView = (ImageView)
                dialogView.findViewById(R.id.ivPartnerLogo_about);
        loadPartnerLogo();
    }

    private void loadPartnerLogo() {
        // The path joins filesDir, the partner directory from ImageUrlResolver and
        // PARTNER_LOGO_FILE with File.separator.
        final File partnerLogoFile = new File(getActivity().getFilesDir().getAbsolutePath() + File.separator +
                ImageUrlResolver.getInstance(getActivity()).getPartnerDirectory() + File.separator + ImageUrlResolver.PARTNER_LOGO_FILE);
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "----------Partner path = " + partnerLogoFile.getAbsolutePath());
        }
        if(partnerLogoFile.exists()) {
            // decodeFile returns null for a file it cannot decode; the layout then still shows,
            // but the image view is cleared.
            Bitmap partnerLogo = BitmapFactory.decodeFile(partnerLogoFile.getAbsolutePath());
            partnerLayout.setVisibility(View.VISIBLE);
            partnerLogoView.setImageBitmap(partnerLogo);
        }else{
            // With no file, both the whole partner row and the image are hidden.
            partnerLayout.setVisibility(View.GONE);
            partnerLogoView.setVisibility(View.GONE);
        }
    }

    public final void openOpenSourceLicense(){
        // setFlags replaces any flags that toIntent set, leaving only FLAG_ACTIVITY_SINGLE_TOP;
        // the two extras carry the webViewTitle and webViewFromWhere values to the web view
        // screen.
        Intent openSourceIntent = MSCIntents.SHOW_WEB_VIEW_SCREEN.toIntent(getActivity().getApplicationContext())
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openSourceIntent.putExtra("webViewTitle", getString(R.string.opensource_license));
        openSourceIntent.putExtra("webViewFromWhere", "webViewOpenSourceLicense");
        startActivity(openSourceIntent);
    }

    public final void openUrl(String url) {
        // Opens the URL with ACTION_VIEW. startActivity throws ActivityNotFoundException when no
        // installed app handles it, and nothing here catches that.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }
}
