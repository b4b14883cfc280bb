/*
 * Shows a one-button message dialog whose title, content, optional content colour, button text and
 * id come from a SecondaryDialogData. newInstance stores the data in the fragment arguments and
 * the listener in a static field. onCreateDialog reads the data back before setupViews fills the
 * views, so the arguments must be set before the dialog is created. Pressing the button reports
 * the dialog id to the listener as a negative click, when a listener is set, and then dismisses.
 */
package app.feedback;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.diagnostics.AppLogger;
import com.zenrivio.safeconnectui.R;
import com.zenrivio.safeconnectui.home.feedBackMgr.SecondaryDialogData;
import base.BaseDialogFragment;
import fonts.FontUtils;
import listeners.DialogActionListener;

public class SecondaryDialog extends BaseDialogFragment {

    private static final String TAG = "SecondaryDialog";

    /**
     * Static, so it is shared by every SecondaryDialog. Each newInstance call replaces it,
     * including with null as RateAppDislikeDialog passes.
     */
    public static DialogActionListener callback;
    public SecondaryDialogData data;

    private static DialogActionListener getCallback() {
        return callback;
    }

    /**
     * Method creates an instance of Secondary dialog.
     *
     * @param data     Data associated with SecondaryDialogData
     * @param callback Callback instance of DialogActionListener
     * @return Returns instance of SecondaryDialog
     */
    public static SecondaryDialog newInstance(SecondaryDialogData data, DialogActionListener callback) {

        SecondaryDialog.callback = callback;
        SecondaryDialog fragment = new SecondaryDialog();
        Bundle args = new Bundle();
        // The data travels through the arguments Bundle so that onCreateDialog can read it back,
        // including when the fragment is recreated.
        args.putParcelable("secondary_dialog_data", data);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Method to set up the views of the secondary dialog
     *
     * @param mView root view of the dialog
     */
    private void setupViews(View mView) {
        //dialog title
        TextView tvTitle = mView.findViewById(R.id.tvSecondaryDialogTitle);
        tvTitle.setText(data.getTitle());
        tvTitle.setTypeface(FontUtils.getTypeface(getHostActivity()));

        //dialog content
        TextView tvContent = mView.findViewById(R.id.tvSecondaryDialogContent);
        tvContent.setText(data.getContent());
        tvContent.setTypeface(FontUtils.getTypeface(getHostActivity()));

        // A value of -1 means no custom colour and leaves the layout's default; any other value is
        // applied as a colour int.
        if (data.getContentColor() != -1) {
            tvContent.setTextColor(data.getContentColor());
        }

        //dialog button
        Button btnOk = mView.findViewById(R.id.btnPositive);
        btnOk.setText(data.getButtonText());
        btnOk.setTypeface(FontUtils.getTypeface(getHostActivity()), Typeface.BOLD);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read through the static getter at click time, so it is whichever
                // listener the latest newInstance installed, not necessarily the one passed for
                // this dialog.
                if (SecondaryDialog.getCallback() != null) {
                    SecondaryDialog.getCallback().onNegativeButtonClick(SecondaryDialog.this.data.getDialogId());
                }
                dismiss();
            }
        });
    }

    /**
     * Method to inflate the secondary dialog
     *
     * @param savedInstanceState bundle received on restoring application
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            this.data = getArguments().getParcelable("secondary_dialog_data");
        }

        if (AppLogger.isLoggable(TAG, Log.DEBUG)) {
            AppLogger.logDebug(TAG, "dialog called: ");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());

        LayoutInflater inflater = getHostActivity().getLayoutInflater();
        View mView = inflater.inflate(R.layout.dialog_secondary, null);
        setupViews(mView);

        builder.setView(mView);

        return builder.create();
    }
}
