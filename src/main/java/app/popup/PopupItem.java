/*
 * Holds one popup entry's id, title, icon and selected flag. The no-argument constructor gives id
 * -1 with no title or icon, and selected starts false.
 */
package app.popup;

import android.graphics.drawable.Drawable;

public class PopupItem {

    public int id;
    public String title;
    public Drawable icon;
    public boolean selected;

    public PopupItem() {
        this(-1, null, null);
    }

    public PopupItem(int mid, String title, Drawable icon) {
        super();
        this.title = title;
        this.icon = icon;
        this.id = mid;
    }

    public int getId() {
        return id;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }
}
