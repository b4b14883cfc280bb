/*
 * Keeps the current coach-mark popup, its type and a tinted overlay in static fields shared by all
 * callers. show builds the popup and shows it after a delay, and dismiss tears down the popup and
 * overlay and resets the type to 0. setDismissListener acts on the popup from the latest show, so
 * it must be called after that show.
 */
package util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zenrivio.safeconnectui.R;

import app.popup.PopupItem;
import app.popup.QuickActionPopup;

/**
 * Shows one coach-mark popup at a time next to its anchor, over an optional tinted overlay. Types:
 * 1 VPN key, 2 location, 3 protect button, 4 data left.
 */
public final class CoachmarkManager {
    private static final int[] TEXTS = {R.string.coachmark_vpn_key_text, R.string.coachmark_location_text,
            R.string.coachmark_vpn_text, R.string.coachmark_data_text};
    private static QuickActionPopup popup;
    private static int type;
    private static boolean longDelay;
    private static View overlay;

    private CoachmarkManager() {
    }

    public static void setLongDelay() {
        longDelay = true;
    }

    public static void show(Context context, final View anchor, int positionId) {
        type = positionId;
        popup = new QuickActionPopup(context, 1);
        // Maps the type to its text by index: type 1 gives TEXTS[0], type 4 gives TEXTS[3], and
        // type 5 wraps back to TEXTS[0].
        popup.addAction(new PopupItem(positionId, context.getString(TEXTS[(positionId - 1) % TEXTS.length]), null));
        final QuickActionPopup shown = popup;
        if (anchor != null) {
            anchor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips the show if a newer show or a dismiss has replaced the popup in the
                    // meantime, or if the anchor has left its window.
                    if (shown == popup && anchor.getWindowToken() != null) {
                        shown.show(anchor);
                    }
                }
            }, longDelay ? 1500 : 300);
        }
        // The long delay applies only to the first show after setLongDelay.
        longDelay = false;
    }

    public static void setDismissListener(PopupWindow.OnDismissListener listener) {
        if (popup != null) {
            popup.setOnDismissListener(listener);
        }
    }

    public static void setParent(ViewGroup root, int color) {
        overlay = new View(root.getContext());
        overlay.setBackgroundColor(color);
        root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static int getType() {
        return type;
    }

    public static void dismiss(ViewGroup root) {
        if (popup != null) {
            QuickActionPopup current = popup;
            // The field is cleared before dismissing, so a dismiss listener that calls back in
            // finds no popup to dismiss again.
            popup = null;
            current.dismiss();
        }
        if (overlay != null) {
            root.removeView(overlay);
            overlay = null;
        }
        type = 0;
    }
}
