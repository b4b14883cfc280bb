/*
 * Shows a coach mark dialog over the home screen and, when its button is tapped, records in
 * PolicyPreferenceStore that the VPN coach mark was shown, then dismisses. newInstance puts the
 * CoachMarkDialogData in the arguments, and onCreateView inflates the layout and wires the button.
 */
package coachmark;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.R;
import com.zenrivio.safeconnectui.home.mainActivityMgr.CoachMarkDialogData;

/**
 * Full-screen coach mark over the home screen; "Got it" records it as seen.
 */
public class CoachMarkDialogFragment extends DialogFragment {

    public static CoachMarkDialogFragment newInstance(CoachMarkDialogData data) {
        CoachMarkDialogFragment fragment = new CoachMarkDialogFragment();
        Bundle args = new Bundle();
        // Kept in the arguments bundle, which the framework restores when it recreates the
        // fragment.
        args.putParcelable("coach_mark_data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_coach_mark, container, false);
        view.findViewById(R.id.btnGotIt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button sets the flag; leaving the dialog any other way does not set it
                // here.
                PolicyPreferenceStore.getInstance(v.getContext()).setVpnCoachmarkShown(true);
                dismiss();
            }
        });
        return view;
    }
}
