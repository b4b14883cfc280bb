/*
 * Forwards each finished text change, together with the watched view, to a single callback. Only
 * afterTextChanged reports; the other two hooks do nothing.
 */
package text;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Tells the callback, with the watched view, each time the text has changed.
 */
public class TextChangeWatcher implements TextWatcher {
    public interface TextChangeCallback {
        void onTextChanged(View view, Editable s);
    }

    private final View view;
    private final TextChangeCallback callback;

    public TextChangeWatcher(View view, TextChangeCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This also fires for text set by code once the watcher is attached, so callbacks see
        // programmatic edits too.
        callback.onTextChanged(view, s);
    }
}
