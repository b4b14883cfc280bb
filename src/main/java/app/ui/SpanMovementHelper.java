package app.ui;

import android.os.Handler;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A movement method that hands tapped spans to a Handler instead of running them.
 */
public final class SpanMovementHelper {
    public static final int MSG_SPANS_CLICKED = 100;

    private SpanMovementHelper() {
    }

    /**
     * On a tap over spans of spanClass, sends handler a message what=100 whose obj is the Object[] of those spans.
     */
    public static MovementMethod getMovementMethod(final Handler handler, final Class<?> spanClass) {
        return new LinkMovementMethod() {
            @Override
            public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return super.onTouchEvent(widget, buffer, event);
                }
                Layout layout = widget.getLayout();
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                Object[] spans = buffer.getSpans(offset, offset, spanClass);
                if (spans.length == 0) {
                    return super.onTouchEvent(widget, buffer, event);
                }
                handler.sendMessage(handler.obtainMessage(MSG_SPANS_CLICKED, spans));
                return true;
            }
        };
    }
}
