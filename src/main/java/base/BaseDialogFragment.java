package base;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * DialogFragment base of the app's dialogs.
 */
public class BaseDialogFragment extends DialogFragment {

    /**
     * The activity the dialog is attached to, null before attach.
     */
    public FragmentActivity getHostActivity() {
        return getActivity();
    }
}
