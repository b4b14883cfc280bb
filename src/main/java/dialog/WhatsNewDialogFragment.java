/*
 * Shows the what's-new dialog, which back presses and outside touches cannot close. Its Get
 * Started button records acceptance in PolicyPreferenceStore and then dismisses the dialog.
 * initViews builds the title from the major and minor parts of the app version and applies fonts.
 * onDismiss passes the dismissal on to the hosting activity when that activity listens for one.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.R;

import app.network.DeviceUtils2;
import fonts.FontUtils;

public class WhatsNewDialogFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(0, R.style.MyDialogStyle);
        Dialog dialog;
        AlertDialog.Builder dbuilder = new AlertDialog.Builder(getActivity());
        View whatsNewDialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_whats_new,
                null);
        initViews(whatsNewDialogView);
        dbuilder.setView(whatsNewDialogView);
        dialog = dbuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Together with the outside-touch setting this blocks the back key too, so within this
        // class the button's dismissAllowingStateLoss is the only way out.
        setCancelable(false);
        return dialog;
    }

    private void initViews(View whatsNewDialogView) {
        TextView title = (TextView) whatsNewDialogView.findViewById(R.id.tvTitle);
        title.setTypeface(FontUtils.getTypeface(getActivity()), Typeface.BOLD);
        // split takes a regex, so the dot is escaped. A version name like 5.2.1 becomes 5, 2, 1,
        // and the title gets 5.2. A name without a dot leaves one element, and version[1] then
        // throws ArrayIndexOutOfBoundsException.
        String[] version = DeviceUtils2.getAppVersionName(getActivity()).split("\\.");
        String nameText = getActivity().getString(R.string.whats_new_title, version[0] + "." + version[1]);
        title.setText(nameText);

        TextView content = (TextView) whatsNewDialogView.findViewById(R.id.tvContent);
        content.setTypeface(FontUtils.getTypeface(getActivity()));

        TextView protectMeTitle = (TextView) whatsNewDialogView.findViewById(R.id.tvProtetMeTitle);
        protectMeTitle.setTypeface(FontUtils.getTypeface(getActivity()), Typeface.BOLD);

        TextView tvProtectMeText = (TextView) whatsNewDialogView.findViewById(R.id.tvProtetMeText);
        tvProtectMeText.setTypeface(FontUtils.getTypeface(getActivity()));
        tvProtectMeText.setText(getString(R.string.whats_new_protection_logs_text, Integer.valueOf(24)));

        TextView tvSafeWiFiTitle = (TextView) whatsNewDialogView.findViewById(R.id.tvSafeWiFiTitle);
        tvSafeWiFiTitle.setTypeface(FontUtils.getTypeface(getActivity()), Typeface.BOLD);
        TextView tvSafeWiFiText = (TextView) whatsNewDialogView.findViewById(R.id.tvSafeWiFiText);
        tvSafeWiFiText.setTypeface(FontUtils.getTypeface(getActivity()));

        TextView tvSignInTitle = (TextView) whatsNewDialogView.findViewById(R.id.tvSignInTitle);
        tvSignInTitle.setTypeface(FontUtils.getTypeface(getActivity()), Typeface.BOLD);
        TextView tvSignInText = (TextView) whatsNewDialogView.findViewById(R.id.tvSignInText);
        tvSignInText.setTypeface(FontUtils.getTypeface(getActivity()));
        TextView tvSignInText2 = (TextView) whatsNewDialogView.findViewById(R.id.tvSignInText2);
        tvSignInText2.setTypeface(FontUtils.getTypeface(getActivity()), Typeface.BOLD);

        Button getStartedBtn = (Button) whatsNewDialogView.findViewById(R.id.btnGetStarted);
        getStartedBtn.setTypeface(FontUtils.getTypeface(getActivity()), Typeface.BOLD);
        getStartedBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnGetStarted) {
            // Acceptance is saved before dismissing. dismissAllowingStateLoss avoids the
            // IllegalStateException that a plain dismiss throws once the activity state has been
            // saved.
            PolicyPreferenceStore.getInstance(getActivity()).setWhatsNewPageAccepted(true);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // getActivity is null once the fragment is detached, and instanceof on null is false, so
        // the forward is skipped then. An activity that implements
        // DialogInterface.OnDismissListener receives the same dialog.
        FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener)activity).onDismiss(dialog);
        }
    }
}
