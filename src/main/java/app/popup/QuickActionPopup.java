/*
 * Builds a quick-action popup with an arrow. The constructor inflates a horizontal or vertical
 * container, addAction inflates one row per PopupItem into it, and showAt measures the content,
 * places it beside an anchor view and posts the display. Each addAction appends to both items and
 * the row list, so click handlers find their item by that shared index. Tapping a row dismisses
 * the popup unless its item is selected, while the row's btn_got_it button always dismisses it.
 */
package app.popup;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrivio.baseuiframework.R;

import java.util.ArrayList;
import java.util.List;

import fonts.FontUtils;

public class QuickActionPopup extends BasePopup implements
        PopupWindow.OnDismissListener {

    public View rootView;
    public ImageView arrowUp;
    public ImageView arrowDown;
    public LayoutInflater inflater;
    public ViewGroup tracksLayout;
    public RelativeLayout scroller;

    public List<PopupItem> items = new ArrayList<PopupItem>();
    public int animStyle;
    public int orientation;
    /**
     * Width used for placement; 0 means showAt measures it on its next run, and any other value is
     * kept as is.
     */
    public int popupWidth = 0;
    /**
     * Next child position in tracksLayout. It starts at 0 and rises once per action, so rows keep
     * the order they were added and sit ahead of any views the layout already held.
     */
    public int insertIndex;
    public int itemIndex;
    /**
     * Set true when a row tap closes the popup, and reset to false at each showAt.
     */
    public boolean dismissed;
    public Context context4;
    /**
     * Gaps read from dimension resources that push the popup away from the anchor: topMargin is
     * subtracted when the popup sits above, bottomMargin is added when it sits below.
     */
    public int topMargin;
    public int bottomMargin;

    public QuickActionPopup(Context context, int orientation) {
        super(context);
        context4 = context;
        this.orientation = orientation;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Orientation 0 selects the horizontal layouts and any other value the vertical ones;
        // addAction makes the same choice for its rows.
        if (this.orientation == 0) {
            inflateLayout(R.layout.popup_horizontal);
        } else {
            inflateLayout(R.layout.popup_vertical);
        }
        animStyle = 5; // choose the animation from the arrow position
        itemIndex = 0;
        topMargin = (int) context.getResources().getDimension(R.dimen.coach_mark_top_margin);
        bottomMargin = (int) context.getResources().getDimension(R.dimen.coach_mark_bottom_margin);
    }

    public void addAction(PopupItem action) {
        items.add(action);

        String title = action.getTitle();
        Drawable icon = action.getIcon();

        View container;
        if (orientation != 0) {
            container = inflater.inflate(
                    R.layout.quick_action_item_vertical, null);
        } else {
            container = inflater.inflate(
                    R.layout.quick_action_item_horizontal, null);
        }

        ImageView img = container.findViewById(R.id.iv_icon);
        TextView text = container.findViewById(R.id.tv_title);
        text.setTypeface(FontUtils.getTypeface(context4));
        Button gotit = container.findViewById(R.id.btn_got_it);
        gotit.setTypeface(FontUtils.getTypeface(context4), Typeface.BOLD);
        gotit.setTransformationMethod(null);
        gotit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuickActionPopup.this.dismiss();
            }
        });
        if (icon != null) {
            img.setImageDrawable(icon);
        } else {
            img.setVisibility(View.GONE);
        }

        if (title != null) {
            text.setText(title);
        } else {
            text.setVisibility(View.GONE);
        }

        // After the add, itemIndex equals items.size() - 1, so the captured index lets the handler
        // fetch this very item even after more are added.
        final int actionId = itemIndex;
        int actionPos = action.getId();

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected item leaves the popup open; otherwise the tap marks it dismissed
                // before closing.
                if (!getAction(actionId).isSelected()) {
                    dismissed = true;
                    dismiss();
                }
            }
        });

        container.setFocusable(true);
        container.setClickable(true);

        tracksLayout.addView(container, insertIndex);

        itemIndex++;
        insertIndex++;
    }

    public PopupItem getAction(int index) {
        return items.get(index);
    }

    public final void updateAnimation(int screenWidth, int requestedX,
                                      boolean onTop) {
        // Left edge the arrow would have when centred on requestedX; style 5 compares it with the
        // screen quarters.
        int arrowPos = requestedX - arrowUp.getMeasuredWidth() / 2;

        switch (animStyle) {
            // Styles 1 to 4 ignore the position and always use one fixed side, with onTop picking
            // the pop-up variant over the pop-down one. Any other style value leaves the animation
            // unchanged.
            case 1:
                popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left
                        : R.style.Animations_PopDownMenu_Left);
                break;

            case 2:
                popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
                        : R.style.Animations_PopDownMenu_Right);
                break;

            case 3:
                popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center
                        : R.style.Animations_PopDownMenu_Center);
                break;

            case 4:
                popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Reflect
                        : R.style.Animations_PopDownMenu_Reflect);
                break;

            case 5:
                // Worked example: a screenWidth of 1080 gives a quarter of 270 and 3 * 270 = 810.
                // An arrowPos of 520 falls between them and picks centre, 270 or less picks left,
                // and 810 or more picks right.
                if (arrowPos <= screenWidth / 4) {
                    popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left
                            : R.style.Animations_PopDownMenu_Left);
                } else if (arrowPos > screenWidth / 4
                        && arrowPos < 3 * (screenWidth / 4)) {
                    popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center
                            : R.style.Animations_PopDownMenu_Center);
                } else {
                    popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
                            : R.style.Animations_PopDownMenu_Right);
                }

                break;
        }
    }

    /**
     * Looks up the tracks container, both arrows and the scroller that later steps rely on, then
     * makes the root the popup content.
     */
    public void inflateLayout(int layout) {
        rootView = inflater.inflate(layout, null);
        tracksLayout = rootView.findViewById(R.id.tracks);
        arrowDown = rootView.findViewById(R.id.arrow_down);
        arrowUp = rootView.findViewById(R.id.arrow_up);
        scroller = rootView.findViewById(R.id.scroller);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(rootView);
    }

    public void show(View anchor) {
        showAt(anchor, -1, -1);
    }

    public void showAt(View anchor, int xPos, int yPos) {
        // show runs first, so a missing content view throws before any measuring, and the window
        // is configured before it is displayed.
        show();
        dismissed = false;

        int[] location = new int[2];

        anchor.getLocationOnScreen(location);

        Rect anchorRect = new Rect(location[0], location[1], location[0]
                + anchor.getWidth(), location[1] + anchor.getHeight());

        rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int rootHeight = rootView.getMeasuredHeight();

        if (popupWidth == 0) {
            popupWidth = rootView.getMeasuredWidth();
        }

        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        int xOffset;
        int xPointTo;
        // Worked example: screen 1080 wide, anchor at left 900 and 100 wide, popup 400 wide. Since
        // 900 + 400 overflows, xOffset = 900 - (400 - 100) = 600, which lines up the popup's right
        // edge with the anchor's; the result is clamped to 0 if negative.
        if ((anchorRect.left + popupWidth) > screenWidth) {
            xOffset = anchorRect.left - (popupWidth - anchor.getWidth());
            xOffset = (xOffset < 0) ? 0 : xOffset;
            xPointTo = anchorRect.centerX();
        } else {
            // When the popup fits, an anchor wider than the popup gets the popup centred on it;
            // otherwise the popup starts at the anchor's left edge.
            if ((anchor.getWidth() > popupWidth)) {
                xOffset = anchorRect.centerX() - (popupWidth / 2);
            } else {
                xOffset = anchorRect.left;
            }
            xPointTo = anchorRect.centerX();
        }
        int dyTop = anchorRect.top;
        int dyBottom = screenHeight - anchorRect.bottom;
        // The popup goes on whichever side has more room; a tie puts it below.
        boolean onTop = (dyTop > dyBottom) ? true : false;
        int yOffset = anchorRect.top;
        if (onTop) {
            // If the popup is too tall for the space above, the window is pinned 15 px from the
            // top and the scroller height is capped to that space minus the anchor's height.
            if (rootHeight > dyTop) {
                yOffset = 15;
                ViewGroup.LayoutParams l = scroller.getLayoutParams();
                l.height = dyTop - anchor.getHeight();
            } else {
                yOffset = anchorRect.top - rootHeight;
            }
        } else {
            yOffset = anchorRect.bottom;
            // Below the anchor only the scroller height is capped, to the room left under it.
            if (rootHeight > dyBottom) {
                ViewGroup.LayoutParams l = scroller.getLayoutParams();
                l.height = dyBottom;
            }
        }
        if (onTop) {
            yOffset = yOffset - topMargin;
        } else {
            yOffset = yOffset + bottomMargin;
        }

        // Arrow position is relative to the popup's left edge; in the example above it is 950 -
        // 600 = 350.
        int arrowPos = anchorRect.centerX() - xOffset;
        // A popup above the anchor shows its bottom arrow, and one below shows its top arrow.
        setArrowPosition(onTop ? R.id.arrow_down : R.id.arrow_up,
                arrowPos);
        updateAnimation(screenWidth, anchorRect.centerX(), onTop);
        popupWindow.setElevation(5);//elevation provides depth to the pop up window
        // show(anchor) passes -1, -1. If either coordinate is not -1, both explicit coordinates
        // replace the computed ones and are used exactly as given.
        if (xPos != -1 || yPos != -1) {
            int x = xPos;
            int y = yPos;
            // Posting to the anchor runs showAtLocation later on the anchor's message queue rather
            // than inside this call.
            anchor.post(new Runnable() {
                @Override
                public void run() {
                    popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
                }
            });
        } else {
            int x = xOffset;
            int y = yOffset;
            anchor.post(new Runnable() {
                @Override
                public void run() {
                    popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
                }
            });
        }
    }

    public final void setArrowPosition(int anchorId, int requestedX) {
        // The requested arrow is shown and the other made INVISIBLE, which hides it but keeps its
        // layout space.
        View arrow = (anchorId == R.id.arrow_up) ? arrowUp : arrowDown;
        View hideArrow = (anchorId == R.id.arrow_up) ? arrowDown : arrowUp;

        int arrowWidth = arrowUp.getMeasuredWidth();
        arrow.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) arrow
                .getLayoutParams();
        // The left margin centres the arrow on requestedX; arrowUp's width is used for both
        // arrows.
        param.leftMargin = requestedX - arrowWidth / 2;
        hideArrow.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDismiss() { }

    public interface ActionListener {

    }
}
