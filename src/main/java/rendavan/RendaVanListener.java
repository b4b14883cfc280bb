package rendavan;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

/**
 * RendaVanListener: forwards touches outside the dialog's content area to the dialog.
 */
public class RendaVanListener implements View.OnTouchListener {
  @NonNull public final Dialog dialog;
  public final int left;
  public final int top;
  public final int touchSlop;

  public RendaVanListener(@NonNull Dialog dialog, @NonNull Rect boundsRect) {
    this.dialog = dialog;
    this.left = boundsRect.left;
    this.top = boundsRect.top;
    this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
  }

  @Override
  public boolean onTouch(@NonNull View view, @NonNull MotionEvent event) {
    View contentView = view.findViewById(android.R.id.content);
    // Child coordinates are parent-relative, so the bounds origin is added: left 40, content left
    // 16 and width 300 give x from 56 to 356.
    int contentLeft = left + contentView.getLeft();
    int contentRight = contentLeft + contentView.getWidth();
    int contentTop = top + contentView.getTop();
    int contentBottom = contentTop + contentView.getHeight();
    RectF contentBounds = new RectF(contentLeft, contentTop, contentRight, contentBottom);

    if (contentBounds.contains(event.getX(), event.getY())) {
      // If touch event is inside the content, let dialog handle it
      return false;
    }

    MotionEvent fakeEvent = MotionEvent.obtain(event);
    // Only a release outside the content becomes ACTION_OUTSIDE; other actions pass through
    // unchanged.
    if (event.getAction() == MotionEvent.ACTION_UP) {
      fakeEvent.setAction(MotionEvent.ACTION_OUTSIDE);
    }

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
      // Before P, deliver the event as ACTION_DOWN placed just outside the touch slop area
      fakeEvent.setAction(MotionEvent.ACTION_DOWN);
      // With a slop of 24 the event lands at (-25, -25). This also replaces any ACTION_OUTSIDE set
      // above.
      fakeEvent.setLocation(-touchSlop - 1, -touchSlop - 1);
    }
    view.performClick();
    return dialog.onTouchEvent(fakeEvent);
  }
}
