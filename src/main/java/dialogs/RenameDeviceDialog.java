/*
 * Shows an editable device-name dialog whose texts come from a RenameDialogData parcel in the
 * arguments. onCreateDialog keeps that data and the error view in fields, seeds the pending name,
 * and keeps it in step with the field as the user types. showError and getDialogData rely on those
 * fields, so they only work after onCreateDialog has run. Button presses go to the static callback
 * and leave the dialog open.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenrivio.safeconnectui.R;
import com.zenrivio.safeconnectui.home.settingsActivityMgr.RenameDialogData;

import base.BaseDialogFragment;
import listeners.DialogCallback;
import text.TextChangeWatcher;

/**
 * Asks for a new device name: title is the data's name, the field starts with its subtitle, the
 * hint button gives the secondary click and the tag button the primary click. The callback closes
 * it; the typed name is the data's pending name. getInstance gives the latest one made.
 */
public class RenameDeviceDialog extends BaseDialogFragment {
    private static DialogCallback callback;
    private static RenameDeviceDialog instance;
    private RenameDialogData data;
    private TextView errorView;

    public static RenameDeviceDialog newInstance(RenameDialogData data, DialogCallback callback) {
        RenameDeviceDialog.callback = callback;
        instance = new RenameDeviceDialog();
        Bundle args = new Bundle();
        args.putParcelable("rename_dialog_data", data);
        instance.setArguments(args);
        return instance;
    }

    public static RenameDeviceDialog getInstance() {
        return instance;
    }

    public RenameDialogData getDialogData() {
        return data;
    }

    public void showError(String msg) {
        errorView.setText(msg);
        errorView.setVisibility(View.VISIBLE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reassigned here because a fragment that the system recreates is not the one newInstance
        // stored.
        instance = this;
        data = requireArguments().getParcelable("rename_dialog_data");
        View view = getHostActivity().getLayoutInflater().inflate(R.layout.dialog_rename_edittext_errortext, null);
        errorView = view.findViewById(R.id.tvErrorMsg);
        EditText input = view.findViewById(R.id.etInputMsg);
        // The pending name is set by hand because the watcher is attached after setText and does
        // not see the initial text. This seed value is not trimmed.
        data.setPendingName(data.getSubtitle());
        input.setText(data.getSubtitle());
        input.addTextChangedListener(new TextChangeWatcher(input, (v, s) -> {
            // Stores the trimmed text, so "  Den " becomes "Den", and any edit hides an error
            // shown by showError.
            data.setPendingName(s.toString().trim());
            errorView.setVisibility(View.GONE);
        }));
        AlertDialog dialog = new AlertDialog.Builder(getHostActivity()).setTitle(data.getName()).setView(view)
                .setPositiveButton(data.getHint(), null).setNegativeButton(data.getTag(), null).create();
        // The listeners are swapped in after show because the buttons only exist then. Replacing
        // AlertDialog's own handler stops a press from closing the dialog.
        dialog.setOnShowListener(d -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> callback.onSecondaryClick());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> callback.onPrimaryClick());
        });
        return dialog;
    }
}
