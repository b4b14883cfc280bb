package drawerlisteners;

/**
 * Told which drawer row was tapped.
 */
public interface DrawerItemListener {
    void onDrawerItemClick(int position);
}
