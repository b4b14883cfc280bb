/*
 * Thanks a user who liked the app and offers a button that opens the app's store listing, then
 * closes itself. onCreateDialog inflates the layout and hands it to setupViews, which sets fonts
 * and wires the button before the view is placed in an AlertDialog.
 */
package app.feedback;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.logging.LoggerFacade;
import com.zenrivio.safeconnectui.R;
import base.BaseDialogFragment;
import fonts.FontUtils;

public class RateAppLikeDialog extends BaseDialogFragment {

    private static final String TAG = "RateAppLikeDialog";

    /** Dialog creation callback.
     * @param savedInstanceState saved state bundle
     * @return Dialog instance
     */

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "dialog called: ");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());

        LayoutInflater inflater = getHostActivity().getLayoutInflater();
        View mView = inflater.inflate(R.layout.dialog_rate_app_like, null);
        setupViews(mView);

        builder.setView(mView);

        return builder.create();
    }

    private void setupViews(View mView) {
        TextView tvThankYou = mView.findViewById(R.id.tvThankYou);
        tvThankYou.setTypeface(FontUtils.getTypeface(getHostActivity()));

        TextView tvPlayStoreRedirection = mView.findViewById(R.id.tvRedirectToPLayStore);
        tvPlayStoreRedirection.setTypeface(FontUtils.getTypeface(getHostActivity()));

        Button btnGiveStars = mView.findViewById(R.id.btnGiveStars);
        btnGiveStars.setTypeface(FontUtils.getTypeface(getHostActivity()), Typeface.BOLD);
        btnGiveStars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = getHostActivity().getPackageName();
                // The market: scheme is tried first. If no installed app handles it, startActivity
                // throws ActivityNotFoundException and the same listing is opened as an https web
                // page instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                // Dismissed after either launch, so the dialog is gone when the user returns.
                dismiss();
            }
        });
    }
}
