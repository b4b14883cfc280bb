/*
 * Holds a TextPaint and caches the width and ascent last measured with it, recomputing only while
 * the dirty flag is set. Setting a font pushes its measure and draw state into the paint, marks
 * the cache dirty and notifies the owner through a weakly held Callback. Font results that arrive
 * later through fontCallback do the same. The cache is not keyed by text, so a caller that changes
 * the text must mark it dirty before reading again.
 */
package ui.textstyle;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import resources.FontCallback;
import resources.FontResource;

public class TextPaintState {
    public final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public FontResource font;
    public float width;
    public float ascent;
    public boolean dirty = true;
    /**
     * Weak so this state does not keep its owner reachable; each use checks for null.
     */
    public WeakReference<Callback> callback = new WeakReference<>(null);
    public final FontCallback fontCallback = new FontCallback() {
        @Override
        public void onFontRetrievalFailed(int reason) {
            setStale(true);
            Callback cb = callback.get();
            if (cb != null) {
                cb.onFontChanged();
            }
        }

        @Override
        public void onFontRetrieved(@NonNull Typeface typeface, boolean isFallback) {
            // Fallback typefaces are ignored; only the real font or a failure invalidates the
            // cache and notifies.
            if (!isFallback) {
                setStale(true);
                Callback cb = callback.get();
                if (cb != null) {
                    cb.onFontChanged();
                }
            }
        }
    };

    public TextPaintState(Callback cb) {
        setCallback(cb);
    }

    public final float measureAscent(String text) {
        if (text == null) {
            return 0;
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Font ascent is negative (above the baseline), so abs yields a positive height; it
        // depends on the paint, not on the characters of the text.
        return Math.abs(metrics.ascent);
    }

    public final float measureWidth(CharSequence text) {
        if (text == null) {
            return 0;
        }
        return paint.measureText(text, 0, text.length());
    }

    public FontResource getFont() {
        return font;
    }

    public float getAscent(String text) {
        if (!dirty) {
            return ascent;
        }
        measure(text);
        return ascent;
    }

    @NonNull
    public TextPaint getPaint() {
        return paint;
    }

    public float getWidth(String text) {
        if (!dirty) {
            return width;
        }
        measure(text);
        return width;
    }

    public final void measure(String text) {
        width = measureWidth(text);
        ascent = measureAscent(text);
        setStale(false);
    }

    public void setCallback(Callback cb) {
        callback = new WeakReference<>(cb);
    }

    public void setFont(FontResource font, Context context) {
        // Passing the same instance does nothing. A null font clears the field and notifies but
        // leaves the cache flag unchanged. The owner's drawable state is copied into the paint
        // before updateDrawState runs.
        if (this.font != font) {
            this.font = font;
            if (font != null) {
                font.updateMeasureState(context, paint, fontCallback);
                Callback cb = callback.get();
                if (cb != null) {
                    paint.drawableState = cb.getState();
                }
                font.updateDrawState(context, paint, fontCallback);
                setStale(true);
            }
            Callback cb = callback.get();
            if (cb != null) {
                cb.onFontChanged();
                cb.onStateChange(cb.getState());
            }
        }
    }

    public void setStale(boolean stale) {
        this.dirty = stale;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Requires that a font has been set.
     */
    public void applyFont(Context context) {
        font.updateDrawState(context, paint, fontCallback);
    }

    public interface Callback {
        void onFontChanged();

        @NonNull
        int[] getState();

        boolean onStateChange(int[] state);
    }
}
