package drawer;

import androidx.fragment.app.DialogFragment;

/**
 * A coach-mark dialog MainActivity closes when it pauses.
 */
public class CoachmarkFragment extends DialogFragment {
}
