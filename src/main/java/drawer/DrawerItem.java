package drawer;

/**
 * One drawer row: name, icon, and whether it opens or closes a group of rows (extra space above or
 * below).
 */
public class DrawerItem {
    public final String name;
    public final int iconResId;
    public final boolean groupStart;
    public final boolean groupEnd;

    public DrawerItem(String name, int iconResId, boolean groupStart, boolean groupEnd) {
        this.name = name;
        this.iconResId = iconResId;
        this.groupStart = groupStart;
        this.groupEnd = groupEnd;
    }
}
