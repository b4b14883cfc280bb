/*
 * Shows a rate-the-app prompt with a like icon and a dislike icon. Tapping an icon replaces this
 * dialog with RateAppLikeDialog or RateAppDislikeDialog. onCreateDialog inflates the layout, and
 * setupViews attaches fonts and click listeners. The view is then wrapped in an AlertDialog built
 * against the host activity.
 */
package app.feedback;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.logging.LoggerFacade;
import com.zenrivio.safeconnectui.R;
import base.BaseDialogFragment;
import fonts.FontUtils;

public class RateAppDialog extends BaseDialogFragment {

    private static final String TAG = "RateAppDialog";

    /**
     * Method to inflate the rate app dialog
     * @param savedInstanceState bundle received on restoring application
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The isLoggable check skips the debug call entirely when debug logging for this tag is
        // off.
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "dialog called: ");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());

        LayoutInflater inflater = getHostActivity().getLayoutInflater();
        // Inflated with a null parent because the AlertDialog supplies its own container once the
        // view is set on the builder.
        View mView = inflater.inflate(R.layout.dialog_rate_app, null);
        setupViews(mView);

        builder.setView(mView);

        return builder.create();
    }

    /**
     * This method initializes the views and listeners for the rate app dailog
     * @param mView root view of the dialog
     */
    private void setupViews(View mView) {
        TextView tvTitle = mView.findViewById(R.id.tvTitleRateApp);
        // The title uses the app typeface in bold, and the content below uses the same typeface at
        // normal weight.
        tvTitle.setTypeface(FontUtils.getTypeface(getHostActivity()), Typeface.BOLD);

        TextView tvContent = mView.findViewById(R.id.tvContentRateApp);
        tvContent.setTypeface(FontUtils.getTypeface(getHostActivity()));

        ImageView ivDisLikeApp = mView.findViewById(R.id.ivDisLikeApp);
        ivDisLikeApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The follow-up dialog goes on the activity's fragment manager before dismiss
                // runs, so it stays on screen after this fragment is removed.
                FragmentManager fragmentmanager = getHostActivity().getSupportFragmentManager();
                new RateAppDislikeDialog().show(fragmentmanager, "RateAppDiLike Fragment");
                dismiss();
            }
        });

        ImageView ivLikeApp = mView.findViewById(R.id.ivLikeApp);
        ivLikeApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentmanager = getHostActivity().getSupportFragmentManager();
                new RateAppLikeDialog().show(fragmentmanager, "RateAppLike Fragment");
                dismiss();
            }
        });
    }

}
