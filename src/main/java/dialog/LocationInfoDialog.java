/*
 * Builds a dialog from the dialog_location_info layout, with its title taken from the "title"
 * argument that Factory.create sets. The settings button opens this app's details page in the
 * system settings and closes the dialog, and the close button only closes it.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.zenrivio.safeconnectui.R;

import base.BaseDialogFragment;

/**
 * Tells the user why location access is needed once the permission prompt is no longer shown, and
 * opens the app's settings page to grant it.
 */
public class LocationInfoDialog extends BaseDialogFragment {

    public static final Factory factory = new Factory();

    public static class Factory {
        /**
         * The title goes in the arguments bundle rather than a field, so it survives the fragment
         * being recreated.
         */
        public LocationInfoDialog create(String title) {
            LocationInfoDialog dialog = new LocationInfoDialog();
            Bundle args = new Bundle();
            args.putString("title", title);
            dialog.setArguments(args);
            return dialog;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_location_info, null);
        ((TextView) view.findViewById(R.id.tv_dialogTitle)).setText(requireArguments().getString("title"));
        view.findViewById(R.id.btn_settings).setOnClickListener(v -> {
            // The "package" scheme with this app's package name makes the settings screen open on
            // this app's own page.
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", requireContext().getPackageName(), null)));
            dismiss();
        });
        view.findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());
        return new AlertDialog.Builder(requireActivity()).setView(view).create();
    }
}
