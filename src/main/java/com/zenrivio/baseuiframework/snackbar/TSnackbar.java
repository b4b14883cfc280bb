/*
 * Inflates one text view and lets the shared SnackbarManager decide when it appears and
 * disappears. show() hands the duration and this instance's callback to the manager, which calls
 * onShown or onDismissed. Each of these posts to the main thread, adds or removes the view, then
 * reports back with the same callback object, which identifies this snackbar to the manager.
 */
package com.zenrivio.baseuiframework.snackbar;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zenrivio.baseuiframework.R;

/**
 * Snackbar shown at the top of the nearest frame or coordinator layout above the given view.
 * Duration -2 stays until dismissed, -1 is short, 0 long, a positive value is milliseconds.
 */
public class TSnackbar {
    private final ViewGroup parent;
    private final View view;
    private final int duration;
    /**
     * Main-looper handler, so the manager's callbacks can arrive on any thread while view changes
     * still run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final SnackbarManager.SnackbarCallback callback = new SnackbarManager.SnackbarCallback() {
        @Override
        public void onShown() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Prevents a second addView when onShown fires again while the view is still
                    // attached.
                    if (view.getParent() == null) {
                        parent.addView(view);
                    }
                    SnackbarManager.getInstance().onShown(callback);
                }
            });
        }

        @Override
        public void onDismissed(int event) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    parent.removeView(view);
                    SnackbarManager.getInstance().onDismissed(callback);
                }
            });
        }
    };

    private TSnackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tsnackbar_layout, parent, false);
        ((TextView) view.findViewById(R.id.snackbar_text)).setText(text);
    }

    public static TSnackbar make(View view, CharSequence text, int duration) {
        ViewGroup fallback = null;
        // Walks up from the given view. A CoordinatorLayout is used at once; otherwise the last
        // FrameLayout seen is kept, and the walk stops at the window's content frame.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof CoordinatorLayout) {
                return new TSnackbar((ViewGroup) v, text, duration);
            }
            if (v instanceof FrameLayout) {
                fallback = (ViewGroup) v;
                if (v.getId() == android.R.id.content) {
                    break;
                }
            }
        }
        // If the walk finds neither layout, fallback is null and the constructor fails on
        // parent.getContext().
        return new TSnackbar(fallback, text, duration);
    }

    public View getView() {
        return view;
    }

    public void show() {
        SnackbarManager.getInstance().show(duration, callback);
    }

    public void dismiss() {
        SnackbarManager.getInstance().dismiss(callback, 3);
    }

    public boolean isShown() {
        return SnackbarManager.getInstance().isShowing(callback);
    }
}
