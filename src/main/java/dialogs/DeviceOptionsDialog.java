/*
 * Shows a three-button device menu built on the dialog_rename_delete layout, with its title and
 * description hidden. newInstance puts the two button labels in the arguments and the callback in
 * a static field shared by every instance, so the latest call's callback is the one used. Rename
 * and remove dismiss before calling the callback, and skip it when it is null.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.zenrivio.safeconnectui.R;

import base.BaseDialogFragment;
import listeners.DialogCallback;

/**
 * Rename (secondary click) or remove (primary click) a device, or cancel; each closes it.
 */
public class DeviceOptionsDialog extends BaseDialogFragment {
    private static DialogCallback callback;

    public static DeviceOptionsDialog newInstance(String renameText, String removeText, DialogCallback callback) {
        DeviceOptionsDialog.callback = callback;
        DeviceOptionsDialog fragment = new DeviceOptionsDialog();
        Bundle args = new Bundle();
        args.putString("rename", renameText);
        args.putString("remove", removeText);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getHostActivity().getLayoutInflater().inflate(R.layout.dialog_rename_delete, null);
        // Hiding both text views leaves only the buttons visible in this use of the layout.
        view.findViewById(R.id.tvTitleDialog).setVisibility(View.GONE);
        view.findViewById(R.id.tvDescDialog).setVisibility(View.GONE);
        Button rename = view.findViewById(R.id.btnRename);
        rename.setText(requireArguments().getString("rename"));
        rename.setOnClickListener(v -> {
            dismiss();
            if (callback != null) callback.onSecondaryClick();
        });
        Button remove = view.findViewById(R.id.btnRemove);
        remove.setText(requireArguments().getString("remove"));
        remove.setOnClickListener(v -> {
            dismiss();
            if (callback != null) callback.onPrimaryClick();
        });
        // Cancel only dismisses and never reaches the callback, so the caller cannot tell it apart
        // from any other way the dialog closes.
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> dismiss());
        return new AlertDialog.Builder(getHostActivity()).setView(view).create();
    }
}
