package apps;

import android.graphics.drawable.Drawable;

/**
 * One launchable app on the apps protection screen. Checked means protected by the VPN, which is
 * where every app starts.
 */
public class AppItem {
    private final String packageName;
    private final String appName;
    private final Drawable appIcon;
    private boolean checked = true;

    public AppItem(String packageName, String appName, Drawable appIcon) {
        this.packageName = packageName;
        this.appName = appName;
        this.appIcon = appIcon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        return appName;
    }
}
