/*
 * Builds a material transient bar from a custom layout and pins it to the bottom of whichever of
 * four parent layout types holds it. It also sets elevation and background colour, and fades the
 * content in and out. make inflates the layout and wires the content callback; setMessage then
 * fills the text view using the app typeface.
 */
package app.animation;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.ContentViewCallback;
import com.zenrivio.baseuiframework.R;

import fonts.FontUtils;

public class CustomSnackbar extends BaseTransientBottomBar<CustomSnackbar> {
    public CustomSnackbar(@androidx.annotation.NonNull ViewGroup parent,
                          @androidx.annotation.NonNull View content,
                          @androidx.annotation.NonNull SnackbarContentCallback contentViewCallback) {
        super(parent, content, contentViewCallback);
    }

    /**
     * Inflates with attachToRoot set to false so that the base bar, not the inflater, places the
     * content in its own view. duration takes the BaseTransientBottomBar length constants or a
     * time in milliseconds.
     */
    public static CustomSnackbar make(@androidx.annotation.NonNull ViewGroup parent,
                                      int duration) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View content =
                inflater.inflate(R.layout.custom_snackbar, parent, false);

        CustomSnackbar customSnackbar = new CustomSnackbar(parent, content, new SnackbarContentCallback(content));
        View snackbarView = customSnackbar.getView();

        setBottomGravity(snackbarView);
        snackbarView.setElevation(parent.getResources().getDimension(R.dimen.dim_six_dp));
        snackbarView.setBackgroundColor(parent.getContext().getColor(R.color.custom_snackbar_background));

        customSnackbar.setDuration(duration);
        return customSnackbar;
    }

    /**
     * Margins are raw pixels: 16 left and right, 0 top, 6 bottom. Params of any other layout type
     * are left unchanged but are still reapplied.
     */
    public static void setBottomGravity(View snackbarView) {
        ViewGroup.LayoutParams layoutParams = snackbarView.getLayoutParams();

        if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
            ((CoordinatorLayout.LayoutParams)layoutParams).gravity = Gravity.BOTTOM;
            ((CoordinatorLayout.LayoutParams)layoutParams).setMargins(16, 0, 16, 6);

        } else if (layoutParams instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams)layoutParams).gravity = Gravity.BOTTOM;
            ((FrameLayout.LayoutParams)layoutParams).setMargins(16, 0, 16, 6);

        } else if (layoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams)layoutParams).gravity = Gravity.BOTTOM;
            ((LinearLayout.LayoutParams)layoutParams).setMargins(16, 0, 16, 6);

        } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams)layoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((RelativeLayout.LayoutParams)layoutParams).setMargins(16, 0, 16, 6);
        }
        // Assigning the params again makes the view request a new layout with the changed gravity
        // and margins.
        snackbarView.setLayoutParams(layoutParams);
    }

    /**
     * Expects the text view from the custom_snackbar layout. The typeface is set on each call,
     * before the text.
     */
    public CustomSnackbar setMessage(Context context, CharSequence message) {
        TextView textView =  (TextView)
                getView().findViewById(R.id.tv_customSnackBar);
        textView.setTypeface(FontUtils.getTypeface(context));
        textView.setText(message);
        return this;
    }

    /**
     * Fades the content alongside the bar's own show and hide animations.
     */
    public static class SnackbarContentCallback implements ContentViewCallback {
        public View contentView;

        public SnackbarContentCallback(View contentView) {
            this.contentView = contentView;
        }

        @Override
        public void animateContentIn(int delay, int duration) {
            // Alpha is reset first, so the fade starts fully transparent even if an earlier fade
            // was cut short.
            contentView.setAlpha(0);
            contentView.animate()
                    .alpha(1)
                    .setDuration(duration)
                    .setStartDelay(delay);
        }

        @Override
        public void animateContentOut(int delay, int duration) {
            contentView.setAlpha(1);
            contentView.animate()
                    .alpha(0)
                    .setDuration(duration)
                    .setStartDelay(delay);
        }
    }
}
