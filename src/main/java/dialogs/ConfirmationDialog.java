/*
 * Shows a confirmation dialog whose text and button labels come from a ConfirmationDialogData
 * parcel kept in the fragment arguments. newInstance stores the callback in a static field and the
 * data in the arguments, and onCreateDialog reads both back when the dialog is built. Each button
 * dismisses first and then calls the callback, which is skipped when none was given.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenrivio.safeconnectui.R;
import com.zenrivio.safeconnectui.home.settingsActivityMgr.ConfirmationDialogData;

import base.BaseDialogFragment;
import fonts.FontUtils;
import listeners.DialogCallback;

/**
 * A question with an action button (secondary click) and a cancel button (primary click); either
 * closes it. The callback is static like SecondaryDialog's: the latest newInstance wins.
 */
public class ConfirmationDialog extends BaseDialogFragment {
    private static DialogCallback callback;

    public static ConfirmationDialog newInstance(ConfirmationDialogData data, DialogCallback callback) {
        // This field is static, so a second newInstance call before this dialog is shown replaces
        // the callback that both dialogs will call.
        ConfirmationDialog.callback = callback;
        ConfirmationDialog fragment = new ConfirmationDialog();
        Bundle args = new Bundle();
        args.putParcelable("confirmation_dialog_data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ConfirmationDialogData data = requireArguments().getParcelable("confirmation_dialog_data");
        // The layout is inflated with a null parent because AlertDialog.setView attaches it later.
        View view = getHostActivity().getLayoutInflater().inflate(R.layout.dialog_confirmation, null);
        TextView content = view.findViewById(R.id.tvConfirmationContent);
        // The data's title is used as the message body, and no separate dialog title is set.
        content.setText(data.getTitle());
        content.setTypeface(FontUtils.getTypeface(getHostActivity()));
        TextView positive = view.findViewById(R.id.tvPositiveBtn);
        positive.setText(data.getPrimaryAction());
        positive.setOnClickListener(v -> {
            dismiss();
            if (callback != null) callback.onSecondaryClick();
        });
        TextView negative = view.findViewById(R.id.tvNegativeBtn);
        negative.setText(data.getSecondaryAction());
        negative.setOnClickListener(v -> {
            dismiss();
            if (callback != null) callback.onPrimaryClick();
        });
        return new AlertDialog.Builder(getHostActivity()).setView(view).create();
    }
}
